/*
 * Gives out a LineChartData through its one method.
 */
package app.binding.model;

public interface LineChartDataProvider {
    LineChartData getLineMarkerChartData();
}
