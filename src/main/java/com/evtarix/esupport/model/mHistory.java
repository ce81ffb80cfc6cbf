/*
 * History and ticket-list answer whose data holds HistoryRecyclerViewModel rows.
 */
package com.evtarix.esupport.model;

import com.evtarix.esupport.ui.history.HistoryRecyclerViewModel;

import java.util.List;

public class mHistory extends mBase<List<HistoryRecyclerViewModel>> {
}
