/*
 * Holds a section index in a MutableLiveData and derives a text label from it with
 * Transformations.map, so the label updates whenever the index changes.
 */
package com.bytedance.tools.ui.ui.section;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

public class SectionViewModel extends ViewModel {

    private MutableLiveData<Integer> sectionIndex = new MutableLiveData<>();

    /**
     * The mapping runs lazily, only while the label has an active observer; index 2 gives a label
     * ending in "section: 2".
     */
    private LiveData<String> sectionLabel = Transformations.map(sectionIndex, new Function<Integer, String>() {
        @Override
        public String apply(Integer input) {
            return toLabel(input);
        }

        public String toLabel(Integer input) {
            return "Hello world from section: " + input;
        }
    });

}
