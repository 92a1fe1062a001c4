// Stand-in for MPAndroidChart (not served here): the chart legend; only its switch is kept, nothing is drawn.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
