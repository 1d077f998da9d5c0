/*
 * Shows a full-screen guide of one of eight kinds, chosen by the guide_type extra that start
 * passes in. Without the extra, the kind defaults to the dialog guide when
 * DeviceModelUtil.useDialogGuide() says so and to the framed guide otherwise. Every kind inflates
 * the same layout and reveals only its own parts: types 0 and 2 show a framed hint placed by a top
 * margin, type 1 shows a dialog and window view, and types 3 to 7 fill a list of permission steps.
 * Tapping the button, or any touch the views leave unhandled, finishes the activity.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.galbemex.util.DisplayUtil;
import com.velberia.airpurifier.util.DeviceModelUtil;

public class MIUIGuideActivity extends Activity implements View.OnClickListener{

    /**
     * Static entry point; onCreate reads type back from guide_type.
     */
    public static void start(Context context,int type){
        Intent in=new Intent(context,MIUIGuideActivity.class);
        in.putExtra("guide_type", type);
        context.startActivity(in);
    }
    
    /**
     * Places the guide at the top using the window's own attributes, then stretches the window to
     * the full display size in pixels.
     */
    private void showFramedGuide(){
        View view=View.inflate(this, R.layout.activity_miui_guide, null);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.gravity=Gravity.TOP;
        setContentView(view, params);
        
        DisplayMetrics dm=getResources().getDisplayMetrics();
        getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }
    /**
     * Same layout and full-display size, without the top-gravity parameters.
     */
    private void showDialogGuide(){
        View view=View.inflate(this, R.layout.activity_miui_guide, null);
        setContentView(view);
        DisplayMetrics dm=getResources().getDisplayMetrics();
        getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type;
        if(DeviceModelUtil.useDialogGuide()){
            type=1;
        }else{
            type=0;
        }
        // An explicit guide_type overrides the device-based default.
        type=getIntent().getIntExtra("guide_type", type);
        // Each case sets the same layout, so for types 0 to 7 the button lookup after the switch
        // finds its view.
        switch(type){
        case 0:{//MIUI
            showFramedGuide();
            TextView guideFrame=(TextView)findViewById(R.id.miui_guide_frame);
            guideFrame.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)guideFrame.getLayoutParams();
            params.height=DisplayUtil.dpToPx(100.0f);
            int top=getResources().getDimensionPixelSize(R.dimen.margin_top_miui);
            // The status-bar height is looked up by resource name. When found (id above 0) it is
            // added to the top margin: a 48 px margin plus a 72 px bar gives 120 px.
            int statusIdentifier=getResources().getIdentifier("status_bar_height", "dimen", "android");
            if(statusIdentifier > 0){
                int statusHeight=getResources().getDimensionPixelSize(statusIdentifier);
                top+=statusHeight;
            }
            
            params.topMargin=top;
        }break;
        case 1:{
            showDialogGuide();
            View guideDialog=findViewById(R.id.miui_guide_dialog);
            guideDialog.setVisibility(View.VISIBLE);
            
            guideDialog.setOnTouchListener(new MiuiGuideTouchConsumer(this));
            View window=findViewById(R.id.miui_guide_window);
            window.setVisibility(View.VISIBLE);
        }break;
        case 2:{
            showFramedGuide();
            TextView guideFrame=(TextView)findViewById(R.id.miui_guide_frame);
            guideFrame.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)guideFrame.getLayoutParams();
            // Type 2 uses a taller frame, 170 dp instead of 100 dp, and its own margin without the
            // status-bar offset.
            params.height=DisplayUtil.dpToPx(170.0f);
            int top=getResources().getDimensionPixelSize(R.dimen.margin_top_miui_permission);
            params.topMargin=top;
        }break;
        case 3:{
            ViewGroup permission=showPermissionGuide();
            
            // number each visible step and highlight the number
            for(int i=0;i<permission.getChildCount();i++){
                View view=permission.getChildAt(i);
                if(view instanceof TextView && view.getVisibility()==View.VISIBLE){
                    TextView textview = (TextView) view;
                    
                    // Numbers come from the child index, so a hidden child leaves a gap. The spans
                    // cover the first two characters, which are "1." for index 0 but only the
                    // digits "10" from index 9 on.
                    String text=(i+1)+". "+textview.getText().toString();

                    SpannableString ss=new SpannableString(text);
                    ss.setSpan(new RelativeSizeSpan(1.2f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textview.setText(ss);
                }
            }
            
            
        }break;
        case 4:{
            ViewGroup permission=showPermissionGuide();
            // Only the third step stays visible, and its text is reset to its plain string form,
            // dropping any spans.
            permission.getChildAt(0).setVisibility(View.GONE);
            permission.getChildAt(1).setVisibility(View.GONE);
            TextView step3=(TextView)permission.getChildAt(2);
            step3.setText(step3.getText().toString());
        }break;
        case 5:{
            ViewGroup permission=showPermissionGuide();
            TextView step1=(TextView)permission.getChildAt(0);
            // The prefixes are a bare digit with no period, and the third step is hidden.
            step1.setText("1"+getString(R.string.miui_enter_permissions));
            TextView step2=(TextView)permission.getChildAt(1);
            step2.setText("2"+getString(R.string.miui_enable_trust_aurorun));
            permission.getChildAt(2).setVisibility(View.GONE);
        }break;
        case 6:{
            // Types 6 and 7 replace the step texts with string resources; type 7 also hides the
            // third step.
            ViewGroup permission=showPermissionGuide();
            TextView step1=(TextView)permission.getChildAt(0);
            step1.setText(getString(R.string.setting_huawei_pecial_guide_tip_one));
            TextView step2=(TextView)permission.getChildAt(1);
            step2.setText(getString(R.string.setting_huawei_pecial_guide_tip_two));
            TextView step3=(TextView)permission.getChildAt(2);
            step3.setText(getString(R.string.setting_huawei_pecial_guide_tip_third));
        }break;
        case 7:{
            ViewGroup permission=showPermissionGuide();
            TextView step1=(TextView)permission.getChildAt(0);
            step1.setText(getString(R.string.setting_huawei_emui3_pecial_guide_tip_one));
            TextView step2=(TextView)permission.getChildAt(1);
            step2.setText(getString(R.string.setting_huawei_emui3_pecial_guide_tip_second));
            permission.getChildAt(2).setVisibility(View.GONE);
        }break;
        }
        
        findViewById(R.id.miui_guide_button).setOnClickListener(this);
    }
    /**
     * Shared by types 3 to 7, which use children 0 to 2 as step TextViews, so the container needs
     * at least three. The dialog here gets a MiuiGuideTouchListener, while type 1 attaches a
     * MiuiGuideTouchConsumer instead.
     */
    private ViewGroup showPermissionGuide() {
        showDialogGuide();
        View guideDialog=findViewById(R.id.miui_guide_dialog);
        guideDialog.setVisibility(View.VISIBLE);
        
        guideDialog.setOnTouchListener(new MiuiGuideTouchListener(this));
        ViewGroup permission=(ViewGroup)findViewById(R.id.miui_guide_permission);
        permission.setVisibility(View.VISIBLE);
        return permission;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
    @Override
    public void onClick(View v) {
        finish();
    }
}
