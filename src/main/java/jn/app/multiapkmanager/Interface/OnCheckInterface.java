/*
 * Callback that receives how many list items are selected out of the total.
 */
package jn.app.multiapkmanager.Interface;

public interface OnCheckInterface {
    void OnCheckClick(int selected_size, int total_size);
}
