/*
 * FAQ answer whose data is the list of FaqModel rows parsed by Gson.
 */
package com.evtarix.esupport.model;

import com.evtarix.esupport.ui.faq.FaqModel;

import java.util.List;

public class mFaq extends mBase<List<FaqModel>> {
}
