/*
 * Lists reminders, each with an icon chosen by reminder type, a name, an optional memo and an
 * on/off switch, followed by one fixed tip row after the last reminder. Flipping a switch sends
 * the new state to the remind service on a worker thread; the outcome is handled as the Javadoc on
 * updateRemindStatus describes.
 */
package com.lormevio.accounting.adapter;

import android.content.Context;
import android.widget.Switch;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lormevio.accounting.R;
import com.lormevio.accounting.db.Remind;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.service.ServiceFactory;
import com.lormevio.accounting.sync.AccountRemindService;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.AppLogger;

import io.reactivex.functions.Consumer;

public class RemindAdapter extends BaseListAdapter {
    private AppLogger logger = new AppLogger();
    public RemindAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // One extra row beyond the reminders holds the tip, so an empty list still shows that
        // single row.
        return getItems().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return findRemind(position);
    }

    /**
     * Returns null for the tip row, so getItem is null at position getItems().size(). Example:
     * with 3 reminders, positions 0 to 2 give reminders and position 3 gives null.
     */
    public Remind findRemind(int position) {
        if (position < getItems().size()) {
            return (Remind) super.getItem(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a reminder row and type 1 the tip row. getViewTypeCount returns 2, so the list
        // recycles each kind only into its own layout.
        return position < getItems().size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.list_remind_item, parent, false);
            }
            final Remind remind = (Remind) getItems().get(position);
            final TextView title = ViewHolderUtil.get(convertView, R.id.remind_title);
            TextView memo = ViewHolderUtil.get(convertView, R.id.remind_memo);
            Switch stateSwitch = ViewHolderUtil.get(convertView, R.id.remind_switch);
            JZImageView img = ViewHolderUtil.get(convertView, R.id.remind_img);

            memo.setVisibility(TextUtils.isEmpty(remind.getMemo()) ? View.GONE : View.VISIBLE);
            int imgSrc;
            // Types 2, 3 and 4 get their own icons; every other type, including 1 and unknown
            // values, shows the generic reminder icon.
            switch (remind.getType()) {
                case 2:
                    imgSrc = R.drawable.ft_creditcard;
                    break;
                case 3:
                    imgSrc = R.drawable.ft_yingshouqian;
                    break;
                case 4:
                    imgSrc = R.drawable.ft_qiankuan;
                    break;
                default:
                    imgSrc = R.drawable.ic_tixing;
                    break;
            }
            img.setImageResource(imgSrc);
            title.setText(remind.getName());
            memo.setText(remind.getMemo());
            // The old listener is removed first because the view may be recycled. Otherwise
            // setChecked would fire it and send a status update for whichever reminder the row
            // showed before.
            stateSwitch.setOnCheckedChangeListener(null);
            stateSwitch.setChecked(remind.getState() == 1);
            stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    updateRemindStatus(remind, isChecked);
                }
            });
        } else if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_remind_tip_item, parent, false);
        }
        return convertView;
    }

    /**
     * A result of 0 is logged and the switches are bound again to the reminders' states. Any other
     * result keeps the new state, restarts AccountRemindService so schedules follow it, then
     * queues a delayed sync.
     */
    private void updateRemindStatus(final Remind remind, boolean isOpen) {
        ServiceFactory.getInstance().getRemindService()
                .updateRemindStatus(getContext(), remind.getUserId(), remind.getRemindId(), isOpen)
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // remind.getState() still holds the old value here, so the rebind flips
                        // the switch back. For example, a stored state of 1 turns an unchecked
                        // switch checked again.
                        if (result == 0) {
                            logger.d("updateRemindStatus failed!");
                            notifyDataSetChanged();
                        } else {
                            remind.setState(isOpen ? 1 : 0);
                            AccountRemindService.start(getContext());
                            JZApp.doDelaySync();
                        }
                    }
                });
    }
}
