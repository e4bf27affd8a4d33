package com.bytedance.tools.ui.ui.section;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.o;
import androidx.lifecycle.s;
import androidx.lifecycle.t;

public class SectionViewModel extends t {

    private o<Integer> sectionIndex = new o<>();

    private LiveData<String> sectionLabel = s.a(sectionIndex, new androidx.arch.core.c.a() {
        @Override
        public Object a(Object input) {
            return toLabel((Integer) input);
        }

        public String toLabel(Integer input) {
            return "Hello world from section: " + input;
        }
    });

}
