/*
 * Meet-up list answer whose data holds the KehadiranRecyclerViewModel rows from get_meetup_list.
 */
package com.evtarix.esupport.model;

import com.evtarix.esupport.ui.kehadiran.KehadiranRecyclerViewModel;

import java.util.List;

public class mKehadiran extends mBase<List<KehadiranRecyclerViewModel>> {
}
