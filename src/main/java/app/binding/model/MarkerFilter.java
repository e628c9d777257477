package app.binding.model;

import java.util.Iterator;

public class MarkerFilter  {

    public static void removeMarkers(LineChartData lineData) {
        final Iterator<DataPoint> iterator = lineData.getValues().iterator();
        // Removes MarkerPoint entries in place through the iterator, which keeps the loop valid
        // while removing.
        while (iterator.hasNext()) {
            if (iterator.next() instanceof MarkerPoint) iterator.remove();
        }
    }
}
