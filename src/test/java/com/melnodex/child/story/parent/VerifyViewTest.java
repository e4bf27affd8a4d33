package com.melnodex.child.story.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnodex.child.story.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerifyViewTest {

    private static int answerOf(VerifyView view) {
        String question = ((TextView) view.findViewById(R.id.tv_ques)).getText().toString();
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)").matcher(question);
        assertTrue(question, m.find());
        return Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
    }

    private static List<Integer> optionsOf(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<Integer> options = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            options.add(Integer.parseInt(((TextView) adapter.getView(i, null, grid)).getText().toString()));
        }
        return options;
    }

    @Test
    public void questionOffersItsAnswerAndOnlyTheAnswerPasses() {
        VerifyView view = new VerifyView(RuntimeEnvironment.getApplication());
        GridView grid = view.findViewById(R.id.gv_options);
        final List<Boolean> results = new ArrayList<>();
        view.setOnOptionClickedListener(results::add);

        int answer = answerOf(view);
        List<Integer> options = optionsOf(grid);
        assertEquals(8, options.size());
        assertEquals(1, options.stream().filter(o -> o == answer).count());

        int wrong = options.get(0) == answer ? 1 : 0;
        grid.performItemClick(null, wrong, 0);
        assertEquals(List.of(false), results);
        assertNotEquals("a wrong answer brings a new set of options", options, optionsOf(grid));

        int newAnswer = answerOf(view);
        grid.performItemClick(null, optionsOf(grid).indexOf(newAnswer), 0);
        assertTrue(results.get(1));
        assertFalse(results.size() > 2);
    }
}
