// Stands in for uk.co.deanwild.materialshowcaseview.ShowcaseConfig of deanwild's MaterialShowcaseView
// (which no registry serves): the look and pace shared by the items of a showcase sequence.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;
    int shapePadding = 10;
    /**
     * Fixed here; the library's ShowcaseConfig also has setMaskColor.
     */
    int maskColor = 0xdd335075;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setShapePadding(int padding) {
        this.shapePadding = padding;
    }
}
