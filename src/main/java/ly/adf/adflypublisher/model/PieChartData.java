package ly.adf.adflypublisher.model;

/**
 * One pie slice: the legend text and the value it stands for.
 */
public class PieChartData {

    public String name;
    public double value;

    public PieChartData(String name, double value) {
        this.name = name;
        this.value = value;
    }
}
