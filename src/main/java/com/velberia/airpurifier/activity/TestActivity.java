/*
 * Screen for trying out ShowStepsViewGroup: it shows the indicator at step 2 of 4, and a button
 * that opens ActivityRanking.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ShowStepsViewGroup;

public class TestActivity extends Activity implements
View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ViewUtils.findView(this,R.id.btn_test1).setOnClickListener(this);

        // The found view must be a ShowStepsViewGroup, or the cast fails.
        ShowStepsViewGroup testShowStep = (ShowStepsViewGroup) ViewUtils.findView(this,R.id.test_show_step);
        testShowStep.setMax(4);
        testShowStep.setCurrentStep(2);
    }


    @Override
    public void onClick(View v) {
        // Only btn_test1 is handled; other clicked views do nothing.
        int id = v.getId();
        switch (id){
            case R.id.btn_test1:{
                Intent intent = new Intent(this, ActivityRanking.class);
                startActivity(intent);
            }
            break;
        }
    }

}
