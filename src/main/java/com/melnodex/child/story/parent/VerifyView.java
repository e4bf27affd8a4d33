/*
 * Asks a random times-table question and shows eight numeric choices in a grid, reporting each tap
 * to an OptionClickListener. Each factor is drawn from 4..9, so the answer lies in 16..81. It is
 * shuffled in among seven distinct distractors drawn from 10..99. A wrong tap reports false and
 * then replaces the question, while a correct tap reports true and leaves the question as it is.
 */
package com.melnodex.child.story.parent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class VerifyView extends LinearLayout{

    private TextView questionView = null;
    private GridView optionGrid = null;
    private TextView titleView = null;

    private int firstFactor;
    private int secondFactor;

    /**
     * Product of the two factors, compared with the tapped option to decide success.
     */
    private int answer = 0;

    /**
     * Replaced by each new question; OptionAdapter reads this field directly, so a new list needs
     * a data-set-changed notification to show.
     */
    private List<Integer> options = null;

    private OptionAdapter optionAdapter = null;

    public void setOnOptionClickedListener(OptionClickListener optionClickedListener) {
        this.optionListener = optionClickedListener;
    }

    public OptionClickListener getOnOptionClickedListener() {
        return optionListener;
    }

    private OptionClickListener optionListener = null;

    public VerifyView(Context context) {
        super(context);
        initViews();
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public interface OptionClickListener{
        public void onOptionResult(boolean success);
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_parent_verify,this);
        questionView = (TextView) findViewById(R.id.tv_ques);
        optionGrid = (GridView) findViewById(R.id.gv_options);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Runs from every constructor, so a question is ready as soon as the view is inflated from
        // a layout.
        generateQuestion();
    }

    public void setTitle(int id){
        titleView.setText(id);
    }

    private void generateQuestion(){
        // nextInt(6) gives 0..5, so each factor is 4..9; for example, 7 and 8 give an answer of
        // 56.
        firstFactor = new Random().nextInt(6) + 4 ;
        secondFactor =  new Random().nextInt(6) + 4 ;
        answer = firstFactor * secondFactor ;
        options = generateOptions(answer,7);

        // The adapter is created once; later questions only notify it, because it reads the
        // replaced options field.
        if(optionAdapter == null){
            optionAdapter = new OptionAdapter();
            optionGrid.setAdapter(optionAdapter);
        }else {
            optionAdapter.notifyDataSetChanged();
        }

        questionView.setText(String.format(getContext().getResources().getString(R.string.verify_ques),firstFactor,secondFactor));

        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(optionListener != null ) {
                    // The listener hears the result before any regeneration, so on a wrong tap it
                    // sees the old question's outcome.
                    optionListener.onOptionResult(options.get(position) == answer);
                }
                if(options.get(position) != answer){
                    // Only a wrong answer draws a new question; with a listener that hides the
                    // view on success, a correct answer leaves the view unchanged.
                    generateQuestion();
                }
            }
        });
    }


    /**
     * 生成选项
     */
    private List<Integer> generateOptions(int answer,int numOfOptions){
        // The range 10..99 covers every possible answer (16..81), so the answer is always skipped
        // by the loop and no distractor can equal it.
        int minNum = 10;
        int maxNum = 99;
        int count = 0;

        LinkedList<Integer> numbers = new LinkedList<>();
        for(int i = minNum ; i <= maxNum ; i++ ){
            if(i == answer) {
                continue;
            }
            numbers.add(i);
        }

        List<Integer>  options = new ArrayList<>();
        while (count < numOfOptions){

            // Removing each picked number from the pool keeps the distractors distinct; the pool
            // has 89 numbers, far more than the 7 requested.
            int rand = new Random().nextInt(numbers.size());
            options.add(numbers.remove(rand));
            count++;
        }

        options.add(answer);

        // Shuffling hides the answer, which would otherwise always be the last item.
        Collections.shuffle(options);

        return options;
    }

    private class OptionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is a TextView inflated from item_option and shows the option's number as
            // text.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_option,parent,false);
            ((TextView)convertView).setText(options.get(position) + "");
            return convertView;
        }
    }
}
