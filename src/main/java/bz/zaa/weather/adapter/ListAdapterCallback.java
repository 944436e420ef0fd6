/*
 * Lets a list owner hear of changed item ranges or of a change to the whole data set.
 */
package bz.zaa.weather.adapter;

public interface ListAdapterCallback {
    void onItemRangeChanged(int positionStart, int itemCount);
    void onDataChanged();
}
