package app.binding.model;

import java.util.Iterator;

public class MarkerFilter  {

    public static void removeMarkers(LineChartData lineData) {
        final Iterator<DataPoint> iterator = lineData.getValues().iterator();
        // Removes SamplePoint entries in place through the iterator, which keeps the loop valid
        // while removing.
        while (iterator.hasNext()) {
            if (iterator.next() instanceof SamplePoint) iterator.remove();
        }
    }
}
