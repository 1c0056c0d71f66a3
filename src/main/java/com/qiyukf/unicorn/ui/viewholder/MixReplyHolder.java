/*
 * Shows a label and a list of tappable suggested questions from a MixReplyAttachment. bindContent
 * rebuilds one TextView per question on each bind. Tapping a question builds a
 * BotQuestionAttachment with the question text and id, plus a BotExtra holding target, params and
 * command type. It wraps that attachment in a custom message for the same session and sends it
 * through the adapter's message proxy. Sending is refused with a toast while isMessageValid is
 * false.
 */
package com.qiyukf.unicorn.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.bot.BotExtra;
import com.qiyukf.unicorn.bot.notification.MixReplyAttachment;
import com.qiyukf.unicorn.protocol.attach.bot.request.BotQuestionAttachment;
import com.qiyukf.unicorn.util.ScreenUtil;
import com.qiyukf.unicorn.util.ToastUtil;

public class MixReplyHolder extends BaseMsgHolder {

    private TextView label;
    /**
     * Emptied and refilled with one TextView per question on every bind.
     */
    private LinearLayout questionContainer;

    @Override
    public int getContentResId() {
        return R.layout.ysf_message_item_mix_reply;
    }

    @Override
    public void inflateContentView() {
        label = (TextView) findViewById(R.id.ysf_tv_mix_reply_label);
        questionContainer = (LinearLayout) findViewById(R.id.ysf_ll_mix_reply_question_container);
    }

    @Override
    public final void bindContent() {
        final MixReplyAttachment attachment = (MixReplyAttachment) message.getAttachment();
        label.setText(attachment.getLabel());
        // Clearing first keeps questions from an earlier bind from stacking up in a reused holder.
        questionContainer.removeAllViews();
        for (final MixReplyAttachment.Question question : attachment.getQuestions()) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_tv_mix_reply, questionContainer, false);
            textView.setText(question.getQuestion());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validity is checked at click time, so a message that became invalid after
                    // binding still refuses to send.
                    if (!isMessageValid()) {
                        ToastUtil.showToast(R.string.ysf_robot_msg_invalid);
                        return;
                    }
                    BotQuestionAttachment robotQuestion = new BotQuestionAttachment();
                    robotQuestion.setQuestion(question.getQuestion());
                    robotQuestion.setQuestionId(question.getQuestionId());
                    final BotExtra extra = new BotExtra();
                    // A null target or null params become empty strings, so the extra always
                    // carries non-null values for both.
                    extra.setTarget(question.getTarget() == null ? "" : question.getTarget());
                    extra.setParams(question.getParams() == null ? "" : question.getParams());
                    extra.setQuestion(question.getQuestion());
                    extra.setQuestionId(question.getQuestionId());
                    // The command id is copied from the question attachment's own command type, so
                    // the extra and the attachment agree.
                    extra.setCmdId(robotQuestion.getCmdType());
                    robotQuestion.setExtra(extra);
                    // The local variable shadows the holder's message field, so
                    // MixReplyHolder.this.message is used explicitly to take the session id; the
                    // new message uses the Ysf session type.
                    IMMessage message = MessageBuilder.createCustomMessage(MixReplyHolder.this.message.getSessionId(), SessionTypeEnum.Ysf, robotQuestion);
                    getAdapter().getMessageProxy().sendMessage(message);
                }
            });
            // Each row's top margin is forced to 0, and the same params object is passed when
            // adding the row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            params.topMargin = ScreenUtil.dpToPx(0);
            questionContainer.addView(textView, params);
        }
    }

}
