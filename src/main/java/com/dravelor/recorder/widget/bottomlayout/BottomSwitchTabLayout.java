/*
 * Builds a bar of four tabs (left, center, right1, right2) from an inflated layout, where each tab
 * has an icon and a content panel that animate against each other. A tap runs onClick, which
 * toggles the tapped tab into its selected look, moves the old index into previousTab, toggles the
 * old tab again so it returns to idle, then reports the new index to the TabChangeListener. Every
 * toggle flips a flag that sets the direction of the next slide, so selecting and deselecting are
 * the same call made twice. The flags must therefore stay in step with currentTab. setCurrentTab
 * drives this same path from code.
 */
package com.dravelor.recorder.widget.bottomlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dravelor.recorder.R;

public class BottomSwitchTabLayout extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout leftTab, centerTab, rightOneTab, rightTwoTab;
    private ImageView leftIcon, centerIcon, rightOneIcon, rightTwoIcon;
    private RelativeLayout leftContent, centerContent, rightOneContent, rightTwoContent;
    private TabChangeListener tabChangeListener;
    /**
     * Length in milliseconds of every slide and fade in this bar; TabAnimConfig does not affect
     * it.
     */
    private long animDuration = 300;
    /**
     * Each flag holds the direction of the last slide for one panel or icon, and the next slide
     * goes the other way. A true icon flag means the icon has been slid up and faded out, which is
     * the selected state.
     */
    boolean centerContentVisible = false;
    boolean centerIconVisible = false;
    boolean leftContentVisible = false;
    boolean leftIconVisible = false;
    boolean rightOneContentVisible = false;
    boolean rightTwoContentVisible = false;
    boolean rightOneIconVisible = false;
    boolean rightTwoIconVisible = false;
    /**
     * Indices 0 to 3 stand for left, center, right1 and right2. Both start at 0 because initViews
     * selects the left tab.
     */
    private int previousTab = 0, currentTab = 0;
    private boolean clickEnabled = true;
    public BottomSwitchTabLayout(Context context) {
        super(context);
        initViews(context, this);
    }

    public BottomSwitchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, this);
    }

    public BottomSwitchTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, this);
    }

    /**
     * Inflates the layout straight into this view and finds the three views of every tab. It sends
     * all four tab clicks to onClick. The closing selectLeftTab gives the left tab its selected
     * look, so the visuals match currentTab 0 from the start.
     */
    private void initViews(Context context, ViewGroup parent) {
        View childView = View.inflate(context, R.layout.view_bottom_tab_layout, parent);
        leftTab= (RelativeLayout) childView.findViewById(R.id.rl_left);
        leftContent= (RelativeLayout) childView.findViewById(R.id.rl_content_left);
        leftIcon= (ImageView) childView.findViewById(R.id.iv_icon_left);

        centerTab= (RelativeLayout) childView.findViewById(R.id.rl_center);
        centerContent= (RelativeLayout) childView.findViewById(R.id.rl_content_center);
        centerIcon= (ImageView) childView.findViewById(R.id.iv_icon_center);

        rightOneTab= (RelativeLayout) childView.findViewById(R.id.rl_right1);
        rightOneContent= (RelativeLayout) childView.findViewById(R.id.rl_content_right1);
        rightOneIcon= (ImageView) childView.findViewById(R.id.iv_icon_right1);

        rightTwoTab= (RelativeLayout) childView.findViewById(R.id.rl_right2);
        rightTwoContent= (RelativeLayout) childView.findViewById(R.id.rl_content_right2);
        rightTwoIcon= (ImageView) childView.findViewById(R.id.iv_icon_right2);

        leftTab.setOnClickListener(this);
        centerTab.setOnClickListener(this);
        rightOneTab.setOnClickListener(this);
        rightTwoTab.setOnClickListener(this);
        selectLeftTab();
    }
    private void toggleCenterContent(){
        slideContent(centerContentVisible,centerContent);
        centerContentVisible=!centerContentVisible;
    }
    private void toggleCenterIcon(){
        slideIcon(centerIconVisible,centerIcon);
        centerIconVisible=!centerIconVisible;
    }

    private void toggleLeftContent(){
        slideContent(leftContentVisible,leftContent);
        leftContentVisible=!leftContentVisible;
    }
    private void toggleLeftIcon(){
        slideIcon(leftIconVisible,leftIcon);
        leftIconVisible=!leftIconVisible;
    }

    private void toggleRightOneContent(){
        slideContent(rightOneContentVisible,rightOneContent);
        rightOneContentVisible=!rightOneContentVisible;
    }
    private void toggleRightOneIcon(){
        slideIcon(rightOneIconVisible,rightOneIcon);
        rightOneIconVisible=!rightOneIconVisible;
    }
    private void toggleRightTwoIcon(){
        slideIcon(rightTwoIconVisible,rightTwoIcon);
        rightTwoIconVisible=!rightTwoIconVisible;
    }
    private void toggleRightTwoContent(){
        slideContent(rightTwoContentVisible,rightTwoContent);
        rightTwoContentVisible=!rightTwoContentVisible;
    }
    /**
     * With contentVisible false the panel rises from one own-height below into place and fades in;
     * with true it drops one height and fades out. It is made VISIBLE first so the incoming slide
     * shows. setFillAfter holds the end offset, because a TranslateAnimation does not move the
     * view itself.
     */
    private void slideContent(boolean contentVisible,View contentView){
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, contentVisible ? 0.0f : 1.0f, Animation.RELATIVE_TO_SELF,
                contentVisible ? 1.0f : 0.0f);
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(animation);
        contentView.animate().setDuration(animDuration);
        if(contentVisible)
        contentView.animate().alpha(0);
        else
            contentView.animate().alpha(1);
    }

    /**
     * Like slideContent but moving upward and leaving visibility alone. With iconVisible false the
     * icon rises one height and fades out; with true it comes back down and fades in.
     */
    private void slideIcon(boolean iconVisible,View contentView){
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, iconVisible ? -1.0f : 0.0f, Animation.RELATIVE_TO_SELF,
                iconVisible ? 0.0f : -1.0f);
        animation.setDuration(animDuration);
        animation.setFillAfter(true);
        contentView.startAnimation(animation);
        contentView.animate().setDuration(animDuration);
        if(iconVisible)
            contentView.animate().alpha(1);
        else
            contentView.animate().alpha(0);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if(!clickEnabled)return;
        int id = v.getId();
        // Tapping the current tab returns here. Without this check, the toggles would flip that
        // tab back to idle while currentTab still named it.
        if(id==R.id.rl_left && currentTab==0)return;
        if(id==R.id.rl_center && currentTab==1)return;
        if(id==R.id.rl_right1 && currentTab==2)return;
        if(id==R.id.rl_right2 && currentTab==3)return;
       // Example: with currentTab 0, a tap on rl_right1 toggles right1 into its selected look and
       // sets previousTab to 0 and currentTab to 2. reselectPreviousTab then toggles left back to
       // idle, and the listener receives 2.
       switch (id){
           case R.id.rl_left:
               selectLeftTab();
               previousTab=currentTab;
               currentTab=0;
               reselectPreviousTab();
               break;
           case R.id.rl_center:
               selectCenterTab();
               previousTab=currentTab;
               currentTab=1;
               reselectPreviousTab();
               break;
           case R.id.rl_right1:
               selectRightOneTab();
               previousTab=currentTab;
               currentTab=2;
               reselectPreviousTab();
               break;
           case R.id.rl_right2:
               selectRightTwoTab();
               previousTab=currentTab;
               currentTab=3;
               reselectPreviousTab();
               break;
       }
        if(tabChangeListener!=null)tabChangeListener.onTabChanged(currentTab);

    }

    /**
     * Runs after currentTab has changed. Because each select call is a toggle, calling it on the
     * old tab undoes that tab's earlier selection.
     */
    private void reselectPreviousTab() {
        if(previousTab==0)selectLeftTab();
        else if(previousTab==1)selectCenterTab();
        else if(previousTab==2)selectRightOneTab();
        else if(previousTab==3)selectRightTwoTab();
    }

    private void selectRightOneTab() {
        toggleRightOneIcon();
        toggleRightOneContent();
    }

    private void selectRightTwoTab() {
        toggleRightTwoIcon();
        toggleRightTwoContent();
    }

    private void selectCenterTab() {
        toggleCenterIcon();
        toggleCenterContent();
    }

    private void selectLeftTab() {
        toggleLeftIcon();
        toggleLeftContent();
    }
    public void setITabChangeListener(TabChangeListener l) {
        tabChangeListener = l;
    }
    /**
     * Goes through onClick, so the same guards apply: a disabled bar or an index equal to
     * currentTab changes nothing and does not notify the listener. An index outside 0 to 3 throws
     * IllegalArgumentException.
     */
    public void setCurrentTab(int index) {
        if (index >= 0 && index <= 3) {
            switch (index) {
                case 0:
                    onClick(leftTab);
                    break;

                case 1:
                    onClick(centerTab);
                    break;

                case 2:
                    onClick(rightOneTab);
                    break;
                case 3:
                    onClick(rightTwoTab);
                    break;
            }
        } else {
            throw new IllegalArgumentException("out of index");
        }
    }
    public interface TabChangeListener {
        void onTabChanged(int tabIndex);
    }
}
