package app.cloud;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.melmemex.measure.TextMessage;

import com.velsalor.otdrassistant.dataClass.CloudFileItem;
import com.velsalor.otdrassistant.network.Cloud;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/**
 * Holds the cloud screen's state as LiveData, so it outlives configuration changes of the screen
 * that observes it.
 */
public final class CloudFileViewModel extends ViewModel {
    public final MutableLiveData<Cloud> cloud = new MutableLiveData();
    public final MutableLiveData<TextMessage> deviceInfo = new MutableLiveData();
    public final MutableLiveData<List<CloudFileItem>> fileList = new MutableLiveData();
    public final MutableLiveData<byte[]> fileData = new MutableLiveData();
    public final MutableLiveData<Boolean> uploading = new MutableLiveData();
    public final MutableLiveData<Boolean> connected = new MutableLiveData();
    /**
     * Stays null until setLoginState is called. Unlike the other fields it is not created here, so
     * callers must check it before use.
     */
    public Function0<Boolean> loginState;
    public final MutableLiveData<Integer> retryCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> progress = new MutableLiveData<>();
    public final MutableLiveData<String> message = new MutableLiveData();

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
     * Progress and retryCount start at 0 so observers can unbox them without a null check. All
     * other fields start with no value and read as null.
     */
    public CloudFileViewModel() {
        Integer valueOf = 0;
        this.progress.setValue(valueOf);
        this.retryCount.setValue(valueOf);
        new MutableLiveData<>().setValue(null);
    }

    public final Function0<Boolean> getLoginState() {
        return this.loginState;
    }

    public final void setLoginState(Function0<Boolean> signal) {
        this.loginState = signal;
    }

    public final MutableLiveData<Cloud> getCloud() {
        return this.cloud;
    }

    public final MutableLiveData<byte[]> getFileData() {
        return this.fileData;
    }

    public final MutableLiveData<Boolean> getConnected() {
        return this.connected;
    }

    public final MutableLiveData<List<CloudFileItem>> getFileList() {
        return this.fileList;
    }

    public final MutableLiveData<Boolean> getUploading() {
        return this.uploading;
    }

    public final MutableLiveData<TextMessage> getDeviceInfo() {
        return this.deviceInfo;
    }

    public final MutableLiveData<Integer> getRetryCount() {
        return this.retryCount;
    }

    public final MutableLiveData<Integer> getProgress() {
        return this.progress;
    }

    public final MutableLiveData<String> getMessage() {
        return this.message;
    }
}
