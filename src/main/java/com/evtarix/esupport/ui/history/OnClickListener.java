/*
 * Callback that receives the jenis and target_id of a tapped history row.
 */
package com.evtarix.esupport.ui.history;

public interface OnClickListener {
    void setOnclickListener(String jenis, String target_id);
}
