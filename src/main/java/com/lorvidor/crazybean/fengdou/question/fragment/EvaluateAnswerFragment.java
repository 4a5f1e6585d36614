/*
 * Screen where a student rates an answer as good, or as poor for one of three reasons, adds
 * optional text, and posts the rating. init reads the answer id and question from the arguments
 * and sets up the action bar. It registers the callback names onActionbarLeftClick and
 * onActionbarRightClick, finds the four choice rows and their tick images, and wires each row to a
 * listener. Each listener calls layoutClick to highlight its row, then sets evaluateType and
 * evaluatePoorReason. Submitting checks and posts these values; on success
 * CreateAnswerEvaluateCallback opens the question detail screen for the same question.
 */
package com.lorvidor.crazybean.fengdou.question.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.frame.ActionBarButtonConfigDTO;
import com.lorvidor.crazybean.fengdou.frame.FengdouAjaxUrl;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDetailConvertor;
import com.lorvidor.crazybean.fengdou.question.dto.AnswerDetailDTO;
import com.lorvidor.crazybean.fengdou.question.dto.StudentQuestionDTO;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

import java.util.HashMap;
import java.util.Map;

public class EvaluateAnswerFragment extends SigmaFragment {

    /**
     * Read from the answerId argument in init and sent under the key id.
     */
    private String answerId;

    /**
     * Is good or poor once a row is clicked, and null until then. onActionbarRightClick treats
     * null or empty as good.
     */
    private String evaluateType;

    /**
     * Only the three poor listeners set it; the good listener clears it, and it stays null if no
     * row was clicked.
     */
    private String evaluatePoorReason;

    /**
     * Starts as a fixed default text, replaced only when the text box holds non-empty input.
     */
    private String evaluateContent;

    // 布局中的四个选择的布局
    private View goodAnswerLayout;

    private View needMoreDetailLayout;

    private View wrongAnswerLayout;

    private View cannotUnderstandLayout;

    // 布局中四个选择的对勾选
    private ImageView goodAnswerSelected;

    private ImageView needMoreDetailSelected;

    private ImageView wrongAnswerSelected;

    private ImageView cannotUnderstandSelected;

    /**
     * Only forwarded to the detail screen after a successful post; this fragment never reads it.
     */
    private StudentQuestionDTO questionInfoDto = null;

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        // The answerId argument is required: get returns null for a missing key, and toString
        // would then throw.
        this.answerId = arguments.get("answerId").toString().trim();

        // This default is six characters long, so it passes the 2 to 1024 length check for a poor
        // rating when nothing is typed.
        this.evaluateContent = "没想好说什么";

        ActionBarButtonConfigDTO leftBtnConfigDTO = new ActionBarButtonConfigDTO();
        leftBtnConfigDTO.setImageResId(R.drawable.myspace_advance);
        leftBtnConfigDTO.setClickCallBack("onActionbarLeftClick");

        ActionBarButtonConfigDTO rightBtnConfigDTO = new ActionBarButtonConfigDTO();
        rightBtnConfigDTO.setImageResId(R.drawable.submit);
        rightBtnConfigDTO.setClickCallBack("onActionbarRightClick");

        this.setPageActionBarFullUsage("评价", leftBtnConfigDTO, rightBtnConfigDTO);
        // getSerializable returns null when the key is absent, and that null is passed on as is.
        this.questionInfoDto = (StudentQuestionDTO) arguments.getSerializable("question_detail_info");

        this.goodAnswerLayout = sigmaQuery
                .id(R.id.layout_myspace_evaluate_answer_good_answer).getView();

        this.needMoreDetailLayout = sigmaQuery
                .id(R.id.layout_myspace_evaluate_answer_need_more_detail).getView();

        this.wrongAnswerLayout = sigmaQuery
                .id(R.id.layout_myspace_evaluate_answer_wrong_answer).getView();

        this.cannotUnderstandLayout = sigmaQuery
                .id(R.id.layout_myspace_evaluate_answer_cannot_understand).getView();

        this.goodAnswerSelected = sigmaQuery
                .id(R.id.img_myspace_evaluate_answer_good_answer_selected)
                .getImageView();

        this.needMoreDetailSelected = sigmaQuery
                .id(R.id.img_myspace_evaluate_answer_need_more_detail_selected)
                .getImageView();

        this.wrongAnswerSelected = sigmaQuery
                .id(R.id.img_myspace_evaluate_answer_wrong_answer_selected).getImageView();

        this.cannotUnderstandSelected = sigmaQuery
                .id(R.id.img_myspace_evaluate_answer_cannot_understand_selected)
                .getImageView();

        // The click is attached to the whole row, so tapping anywhere in it selects that choice.
        sigmaQuery.id(R.id.layout_myspace_evaluate_answer_good_answer).clicked(
                goodAnswerClicked());

        sigmaQuery.id(R.id.layout_myspace_evaluate_answer_need_more_detail).clicked(
                needMoreDetailClicked());

        sigmaQuery.id(R.id.layout_myspace_evaluate_answer_wrong_answer).clicked(
                wrongAnswerClicked());

        sigmaQuery.id(R.id.layout_myspace_evaluate_answer_cannot_understand).clicked(
                cannotUnderstandClicked());
        hideTabHost();
    }

    @Override
    protected int getContainerView() {
        return R.layout.myspace_evaluate_answer;
    }

    public View.OnClickListener goodAnswerClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutClick(goodAnswerLayout, goodAnswerSelected);
                // A reason picked earlier is cleared, so it is not sent with a good rating.
                evaluatePoorReason = null;
                evaluateType = "good";
            }
        };
    }

    public View.OnClickListener needMoreDetailClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutClick(needMoreDetailLayout, needMoreDetailSelected);
                evaluateType = "poor";
                evaluatePoorReason = "needDetail";
            }
        };
    }

    public View.OnClickListener wrongAnswerClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutClick(wrongAnswerLayout, wrongAnswerSelected);
                evaluateType = "poor";
                evaluatePoorReason = "errorAnswer";
            }
        };
    }

    public View.OnClickListener cannotUnderstandClicked() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutClick(cannotUnderstandLayout, cannotUnderstandSelected);
                evaluateType = "poor";
                evaluatePoorReason = "notClear";
            }
        };
    }

    /**
     * Keeps exactly one row highlighted and one tick shown. All four rows and ticks are reset
     * first and only then is the chosen pair set; reversing that order would reset the chosen pair
     * too.
     */
    public void layoutClick(View switchLayout, ImageView isSelected) {
        goodAnswerLayout.setBackgroundResource(R.drawable.evaluate_answer_normal);
        needMoreDetailLayout.setBackgroundResource(R.drawable.evaluate_answer_normal);
        wrongAnswerLayout.setBackgroundResource(R.drawable.evaluate_answer_normal);
        cannotUnderstandLayout.setBackgroundResource(R.drawable.evaluate_answer_normal);
        switchLayout.setBackgroundResource(R.drawable.evaluate_answer_focused);

        goodAnswerSelected.setVisibility(View.INVISIBLE);
        needMoreDetailSelected.setVisibility(View.INVISIBLE);
        wrongAnswerSelected.setVisibility(View.INVISIBLE);
        cannotUnderstandSelected.setVisibility(View.INVISIBLE);
        isSelected.setVisibility(View.VISIBLE);

    }

    /**
     * Goes back without posting anything.
     */
    public void onActionbarLeftClick() {
        this.popFragmentBackStack();
    }

    public void onActionbarRightClick() {

        AnswerDetailConvertor convertor = new AnswerDetailConvertor();

        Map<String, Object> answerDetailMap = new HashMap<String, Object>();

        // A blank box keeps the default text. A box holding only spaces passes the empty check but
        // trims to an empty string; that fails the length check for a poor rating and is posted as
        // empty for a good one.
        if (sigmaQuery.id(R.id.edit_myspace_evaluate_answer_more_detail_evaluate).getText() != null
                && !sigmaQuery.id(R.id.edit_myspace_evaluate_answer_more_detail_evaluate)
                        .getText().toString().equals("")) {
            this.evaluateContent = sigmaQuery
                    .id(R.id.edit_myspace_evaluate_answer_more_detail_evaluate).getText()
                    .toString().trim();
        }
        answerDetailMap.put("id", this.answerId);
        answerDetailMap.put("evaluateContent", this.evaluateContent);

        // With no row clicked the rating becomes good, and evaluatePoorReason remains null.
        if ("".equals(evaluateType) || evaluateType == null) {
            evaluateType = "good";
        }

        // Length limits apply only to poor ratings. For example, poor with ok (2 characters) is
        // posted, while poor with a (1 character) shows the toast and posts nothing.
        if (!(evaluateType.equals("good"))
                && (evaluateContent.length() < 2 || evaluateContent.length() > 1024)) {
            this.showToast("评价内容长度必须在2到1024之间");
        } else {
            answerDetailMap.put("evaluateType", evaluateType);

            // Put into the map even when null, as for every good rating.
            answerDetailMap.put("evaluatePoorReason", evaluatePoorReason);

            // This dialog is closed in CreateAnswerEvaluateCallback; a failed check above never
            // opens it.
            showPostProgressDialog("评价提交中...");

            // The callback is named by a string, so it must match the CreateAnswerEvaluateCallback
            // method name. AnswerDetailConvertor turns the reply JSON into an AnswerDetailDTO.
            sigmaQuery
                    .ajaxPostAsync(FengdouAjaxUrl.EVALUATE_ANSWER, answerDetailMap, this,
                            "CreateAnswerEvaluateCallback", AnswerDetailDTO.class, convertor);

        }
    }

    /**
     * Hides the progress dialog whatever the result. Only when processAjaxCallback returns true
     * does it open the question detail screen with the question received in init; otherwise the
     * screen stays open.
     */
    public void CreateAnswerEvaluateCallback(String url, AnswerDetailDTO data,
            AjaxStatus status) {
        hidePostProgressDialog();

        if (this.processAjaxCallback(url, status)) {
            MyQuestionDetailFragment myQuestionDetailFragment = new MyQuestionDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("question_detail_info", questionInfoDto);
            switchFragment(myQuestionDetailFragment, args);
        }
    }

}
