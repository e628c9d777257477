/*
 * Holds the state a cloud file screen shares between its parts, as LiveData fields that views
 * observe and other code writes. The fields cover the Cloud object in use, an error message, the
 * listed CloudFileItem entries, a file's bytes, upload and refresh flags, the selected tab and
 * mode, and a search query. Each field is public and final, and its getter returns that same
 * object, so writes through either path reach the same observers. Being a ViewModel, this state
 * survives configuration changes such as a rotation while its owner stays alive.
 */
package app.cloud;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.melmemex.measure.TextMessage;

import com.velsalor.otdrassistant.dataClass.CloudFileItem;
import com.velsalor.otdrassistant.network.Cloud;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public final class CloudFileViewModel extends ViewModel {
    public final MutableLiveData<Cloud> cloud = new MutableLiveData();
    public final MutableLiveData<TextMessage> error = new MutableLiveData();
    public final MutableLiveData<List<CloudFileItem>> fileList = new MutableLiveData();
    /**
     * Holds a whole file in one array; LiveData hands observers that array itself, so changing it
     * in place notifies no one.
     */
    public final MutableLiveData<byte[]> fileData = new MutableLiveData();
    /**
     * The Boolean flags start null, so an observer that unboxes them must handle null until the
     * first value is set.
     */
    public final MutableLiveData<Boolean> uploaded = new MutableLiveData();
    public final MutableLiveData<Boolean> refresh = new MutableLiveData();
    /**
     * Stays null until setBackHandler is called. Unlike the other fields it is not created here, so
     * callers must check it before use.
     */
    public Function0<Boolean> backHandler;
    public final MutableLiveData<Integer> tab = new MutableLiveData<>();
    public final MutableLiveData<Integer> mode = new MutableLiveData<>();
    public final MutableLiveData<String> searchQuery = new MutableLiveData();

    static {
        new Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Mode and tab start at 0 so observers can unbox them without a null check. All
     * other fields start with no value and read as null.
     */
    public CloudFileViewModel() {
        // LiveData.setValue throws when called off the main thread, so this constructor has to run
        // on the main thread.
        this.mode.setValue(0);
        this.tab.setValue(0);
    }

    public final Function0<Boolean> getBackHandler() {
        return this.backHandler;
    }

    public final void setBackHandler(Function0<Boolean> backHandler) {
        this.backHandler = backHandler;
    }

    public final MutableLiveData<Cloud> getCloud() {
        return this.cloud;
    }

    public final MutableLiveData<byte[]> getFileData() {
        return this.fileData;
    }

    public final MutableLiveData<Boolean> getRefresh() {
        return this.refresh;
    }

    public final MutableLiveData<List<CloudFileItem>> getFileList() {
        return this.fileList;
    }

    public final MutableLiveData<Boolean> getUploaded() {
        return this.uploaded;
    }

    public final MutableLiveData<TextMessage> getError() {
        return this.error;
    }

    public final MutableLiveData<Integer> getTab() {
        return this.tab;
    }

    public final MutableLiveData<Integer> getMode() {
        return this.mode;
    }

    public final MutableLiveData<String> getSearchQuery() {
        return this.searchQuery;
    }
}
