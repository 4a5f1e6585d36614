/*
 * Shows a dialog for inviting friends by sharing a text message that contains the stored invite
 * code through one of three share targets. onCreateDialog builds an AlertDialog whose title embeds
 * the code read from preferences under INVITE_CODE. Its custom view has three clickable rows, and
 * each row passes a package-name fragment to initShareIntent. That method looks up the activities
 * that handle plain-text ACTION_SEND, pins the intent to the first one whose package or activity
 * name contains the fragment, and opens a chooser. When none matches, cancelDialog shows a toast
 * and closes the dialog.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.frame.util.FileUtils;

import java.util.List;

public class InviteFriendsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String inviteCode = getResourceString(R.string.myspace_invite_code);
        String shareTo = getResourceString(R.string.myspace_share_to);
        builder.setTitle(inviteCode + FileUtils.getPreference("INVITE_CODE") + shareTo);
        // The return value is ignored; the builder is changed in place, so the view is already set
        // when create() runs.
        setInviteFriendsDialog(builder);
        return builder.create();
    }

    /**
     * Each row's listener captures a fixed fragment, and the match is by substring, so a fragment
     * also matches any longer name that contains it.
     */
    private AlertDialog.Builder setInviteFriendsDialog(AlertDialog.Builder builder) {
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.myspace_invite_friends_dialog, null);
        View weixinLayout = convertView.findViewById(R.id.layout_weixinhaoyou);
        weixinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShareIntent("com.tencent.mm");
            }
        });
        View qqLayout = convertView.findViewById(R.id.layout_qq);
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShareIntent("tencent.mobileqq");
            }
        });
        View sinaLayout = convertView.findViewById(R.id.layout_sinaweibo);
        sinaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShareIntent("com.sina.weibo");
            }
        });
        builder.setView(convertView);
        return builder;
    }

    private String getResourceString(int resId) {
        Resources res = getResources();
        String data = res.getString(resId);
        return data;
    }

    private void initShareIntent(String type) {
        String shareMessage = "我在使用疯豆答疑，邀请码" + FileUtils.getPreference("INVITE_CODE") + "下载有礼哦~以后做作业再也不用愁啦~";
        boolean found = false;
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        // If no activity handles the share, nothing happens: no toast is shown and the dialog
        // stays open.
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // Both names are lowercased before the substring test, and the fragments are
                // already lowercase, so a package name that holds the fragment in capitals still
                // matches.
                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {
                    // setPackage limits the chooser to that one app, and the message text is added
                    // only once a match is found.
                    share.setPackage(info.activityInfo.packageName);
                    share.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    found = true;
                    break;
                }
            }
            if (!found) {
                cancelDialog();
                return;
            }
            // The chooser opens on top of the dialog, which is not dismissed here.
            startActivity(Intent.createChooser(share, "分享"));
        }
    }

    public void cancelDialog() {
        Toast toast = Toast.makeText(getActivity(), "您还没有此应用,请下载", Toast.LENGTH_LONG);
        toast.show();
        // cancel() rather than dismiss() also runs any cancel listener before the dialog closes.
        getDialog().cancel();
    }
}
