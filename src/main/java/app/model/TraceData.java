package app.model;

import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TraceData {

    public static class Node {
        public List<Node> children  = new ArrayList<>();

        /**
         * Returns the list itself, so changes made by callers alter this node.
         */
        public List<Node> getChildren() {
            return children;
        }
    }

    public static class Holder{
    }

    public long value;
    public ParcelFileDescriptor fileDescriptor;
    public final Map<Integer, Long> offsets = new androidx.collection.ArrayMap<>();

}
