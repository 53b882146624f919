/*
 * Shows recycle-bin entries in a list grouped under date headers, each drawn as a charge, fund
 * account or books type according to the entry's type 0, 1 or 2. Outside manage mode, tapping a
 * row expands it to reveal restore and delete buttons, one row at a time. Restore and delete call
 * the recycle bin service on a worker thread and, on success, drop the entry and redraw. In manage
 * mode rows become checkable: the checked rids are kept in selectedRids for callers to read
 * through getSelectedRids, and each toggle is announced by RecycleBinSelectEvent.
 */
package com.lormevio.accounting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevio.accounting.R;
import com.lormevio.accounting.data.RecycleBinItem;
import com.lormevio.accounting.db.BooksType;
import com.lormevio.accounting.db.FundAccount;
import com.lormevio.accounting.db.UserBillType;
import com.lormevio.accounting.db.UserCharge;
import com.lormevio.accounting.dialogs.VerifyCodeDialog;
import com.lormevio.accounting.event.RecycleBinSelectEvent;
import com.lormevio.accounting.event.UserDataChangeEvent;
import com.lormevio.accounting.jz.JZApp;
import com.lormevio.accounting.jz.SupportUsActivity;
import com.lormevio.accounting.service.ServiceFactory;
import com.lormevio.accounting.ui.JZImageView;
import com.lormevio.accounting.utils.AnalyticsUtil;
import com.lormevio.accounting.utils.AppLogger;
import com.lormevio.accounting.utils.ToastUtil;
import com.lormevio.accounting.utils.Utility;
import com.h.a.d_2;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.functions.Consumer;

public class RecycleBinAdapter extends BaseListAdapter<RecycleBinItem> {

    /**
     * Padding applied around charge icons only; account and books icons get zero padding.
     */
    private int imagePadding;
    private boolean manageMode;
    private Set<String> selectedRids = new HashSet<>();
    private AppLogger logger = new AppLogger();
    /**
     * Maps a parent type number to its short name with the 账本 suffix, used in the memo of books
     * type entries.
     */
    private SparseArray<String> parentTypeNames = new SparseArray<>();
    /**
     * Formatted once when the adapter is built and compared by string equality with item dates, so
     * a matching date is shown as 今天.
     */
    private String today;
    /**
     * Static, so the post-restore dialog appears at most once per process, across all adapter
     * instances.
     */
    private static boolean restoreTipShown;
    /**
     * Index of the single expanded row, or -1 when no row is expanded.
     */
    private int expandedPosition = -1;

    public RecycleBinAdapter(Context context) {
        super(context);
        imagePadding = context.getResources().getDimensionPixelOffset(R.dimen.bt_image_padding);
        // The two resource arrays are read as parallel. Entry i of the int array is the key, and
        // entry i of the string array plus 账本 is the name. The loop runs over the int array's
        // length.
        int[] parentTypeArray = context.getResources().getIntArray(R.array.booksTypeName_short_parentType);
        String[] parentTypeNameArray = context.getResources().getStringArray(R.array.booksTypeName_short);
        for (int i = 0; i < parentTypeArray.length; i++) {
            parentTypeNames.put(parentTypeArray[i], parentTypeNameArray[i] + "账本");
        }
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    @Override
    public void setItems(List<RecycleBinItem> items, boolean isClearPrevious) {
        // Selections refer to rids of the previous list, so they are dropped before the new items
        // arrive.
        selectedRids.clear();
        super.setItems(items, isClearPrevious);
    }

    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        notifyDataSetChanged();
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /**
     * The view is read-only but live: later toggles and clearSelection show through it.
     */
    public Collection<String> getSelectedRids() {
        return Collections.unmodifiableCollection(selectedRids);
    }

    public void clearSelection() {
        // Outside manage mode no row is drawn as selected, so the call is ignored and any stored
        // rids remain.
        if (!manageMode) return;
        selectedRids.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_recycle_item, parent, false);
        }
        JZImageView image = ViewHolderUtil.get(convertView, R.id.recycle_icon);
        TextView title = ViewHolderUtil.get(convertView, R.id.recycle_title);
        TextView memo = ViewHolderUtil.get(convertView, R.id.recycle_memo);
        View arrow = ViewHolderUtil.get(convertView, R.id.recycle_arrow);
        View check = ViewHolderUtil.get(convertView, R.id.recycle_check);
        View button = ViewHolderUtil.get(convertView, R.id.recycle_extra_btn);
        View restore = ViewHolderUtil.get(convertView, R.id.recycle_restore);
        View delete = ViewHolderUtil.get(convertView, R.id.recycle_delete);

        // The same view may be reused for another position, so every visibility, rotation and
        // click listener below is set on each bind.
        final RecycleBinItem item = getItems().get(position);
        bindDateHeader(position, convertView);
        bindIcon(item, image);
        bindTitle(item, title, memo);
        if (manageMode) {
            arrow.setVisibility(View.GONE);
            check.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            boolean isSelected = selectedRids.contains(item.getRecycleBin().getRid());
            GradientDrawable bg = new GradientDrawable();
            // The check circle's fill comes from d_2.a().e().b, using one of two skin colour keys
            // chosen by whether the rid is selected.
            bg.setColor(d_2.a().e().b(isSelected ? "skin_color_text_third" : "skin_color_text_second"));
            bg.setShape(GradientDrawable.OVAL);
            check.setBackgroundDrawable(bg);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by rid, so a second tap on the same row removes it again. The event
                    // lets listeners reread the selection, and the redraw updates every circle.
                    String key = item.getRecycleBin().getRid();
                    if (selectedRids.contains(key)) {
                        selectedRids.remove(key);
                    } else {
                        selectedRids.add(key);
                    }
                    JZApp.getEBus().post(new RecycleBinSelectEvent());
                    notifyDataSetChanged();
                }
            });
        } else {
            arrow.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            // Only the row at expandedPosition shows the button strip and a flipped arrow; the
            // restore and delete listeners are bound only then.
            boolean showButton = expandedPosition == position;
            button.setVisibility(showButton ? View.VISIBLE : View.GONE);
            if (showButton) {
                arrow.setRotation(180);
                restore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.onEvent(getContext(), "Recycle_restore_click", "回收站-点击还原");
                        restoreItem(item);
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(item);
                    }
                });
            } else {
                arrow.setRotation(0);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the expanded row collapses it, and tapping another row moves the
                    // expansion. With row 3 open, tapping 3 gives -1 and tapping 5 gives 5.
                    expandedPosition = expandedPosition == position ? -1 : position;
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Runs through workerSThreadChange. On success the entry is removed locally and the expansion
     * is reset, because indexes shift after a removal. It then queues a delayed sync, posts
     * UserDataChangeEvent for the current user and offers the one-time dialog. A failure is logged
     * and toasted and leaves the list as it was.
     */
    private void restoreItem(final RecycleBinItem item) {
        ServiceFactory.getInstance().getRecycleBinService().restoreRecycleBin(getContext(), item.getRecycleBin().getRid())
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer res) throws Exception {
                        AnalyticsUtil.onEvent(getContext(), "Recycle_restore_success", "回收站-还原成功");
                        ToastUtil.makeText(getContext().getApplicationContext(), "恢复成功", Toast.LENGTH_SHORT).show();
                        getItems().remove(item);
                        expandedPosition = -1;
                        notifyDataSetChanged();
                        JZApp.doDelaySync();
                        JZApp.getEBus().post(new UserDataChangeEvent(JZApp.getCurrentUser()));
                        showRestoredDialog();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.d("restore recycleBin item failed!", throwable);
                        ToastUtil.makeText(getContext().getApplicationContext(), "恢复出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showDeleteDialog(final RecycleBinItem item) {
        AnalyticsUtil.onEvent(getContext(), "recycle_shfit_del", "回收站-点击彻底删除");
        // Deletion runs only from the dialog's second listener; the first is passed as null.
        new VerifyCodeDialog(getContext()).setListeners(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.onEvent(getContext(), "recycle_dialog_delete", "回收站-点击验证码中删除");
                deleteRecord(item);
            }
        }).show();
    }

    private void deleteRecord(final RecycleBinItem item) {
        // The rid is sent as a one-element array to markDeleted together with the current user's
        // id. Success removes the row and clears the expansion, without the sync or data-change
        // event that restore triggers.
        ServiceFactory.getInstance().getRecycleBinService().markDeleted(getContext(), JZApp.getCurrentUser().getUserId(), new String[]{item.getRecycleBin().getRid()})
                .compose(JZApp.workerSThreadChange())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer res) throws Exception {
                        AnalyticsUtil.onEvent(getContext(), "recycle_delete_success", "回收站-删除成功");
                        getItems().remove(item);
                        expandedPosition = -1;
                        notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logger.d("deleteRecycleBinRecord item failed!", throwable);
                        ToastUtil.makeText(getContext().getApplicationContext(), "删除出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Rows are grouped by comparing each item's date string with the previous row's. Example:
     * dates A, A, B give row 0 a date header, row 1 only a thin divider, and row 2 a gap plus
     * header B. Grouping works only if equal dates sit next to each other in the list.
     */
    private void bindDateHeader(int position, View parent) {
        RecycleBinItem item = getItems().get(position);
        View divider = ViewHolderUtil.get(parent, R.id.recycle_divider);
        View dividerGap = ViewHolderUtil.get(parent, R.id.recycle_divider_gap);
        TextView date = ViewHolderUtil.get(parent, R.id.recycle_date);
        String dateFormat = today.equals(item.getDate()) ? "今天" : item.getDate();
        if (position > 0) {
            RecycleBinItem lastItem = getItems().get(position - 1);
            if (lastItem.getDate().equals(item.getDate())) {
                divider.setVisibility(View.VISIBLE);
                dividerGap.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
            } else {
                dividerGap.setVisibility(View.VISIBLE);
                date.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                date.setText(dateFormat);
            }
        } else {
            // Row 0 always shows its date header, with the gap hidden because nothing sits above
            // it.
            dividerGap.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            date.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            date.setText(dateFormat);
        }
    }

    private void bindIcon(RecycleBinItem item, JZImageView icon) {
        BooksType bk;
        int color;
        // Type 0 is drawn from the charge's bill type, 1 from the fund account and 2 from the
        // books type. Any other type leaves the recycled icon as it was.
        switch (item.getRecycleBin().getType()) {
            case 0:
                UserBillType type = item.getCharge().getUserBillType();
                color = Color.parseColor(type.getColor());
                icon.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                icon.setImageState(new JZImageView.ImageState()
                        .imageName(type.getIcon())
                        .strokeColor(color)
                        .imageColor(color));
                break;
            case 1:
                FundAccount account = item.getFundAccount();
                icon.setPadding(0, 0, 0, 0);
                String iconName = account.getIcon();
                // When d_2.a().b() is true the account icon is tinted with skin_color_text_second;
                // otherwise it is set by name with no tint state.
                if (d_2.a().b()) {
                    icon.setImageState(new JZImageView.ImageState()
                            .imageName(iconName)
                            .imageColor(Utility.getColor(getContext(), R.color.skin_color_text_second)));
                } else {
                    icon.setImageName(iconName);
                }
                break;
            case 2:
                bk = item.getBooksType();
                String[] colors = getContext().getResources().getStringArray(R.array.bookParentIcon);
                // A books colour may list several colours separated by commas, and only the first
                // is used, so "#FF0000,#00FF00" gives red. An empty colour falls back to black.
                if (!TextUtils.isEmpty(bk.getColor())) {
                    if (bk.getColor().contains(",")) {
                        String[] arr = bk.getColor().split(",");
                        color = Utility.parseColor(arr[0]);
                    } else {
                        color = Utility.parseColor(bk.getColor());
                    }
                } else {
                    color = Color.BLACK;
                }
                icon.setPadding(0, 0, 0, 0);
                // The icon name is taken from bookParentIcon at the books type's parent type, so
                // that number must be a valid index into the array.
                icon.setImageState(new JZImageView.ImageState().imageName(colors[bk.getParentType()]).imageColor(color));
                break;
            default:
                break;
        }
    }

    private void bindTitle(RecycleBinItem item, TextView title, TextView memo) {
        BooksType bk;
        switch (item.getRecycleBin().getType()) {
            case 0:
                UserCharge charge = item.getCharge();
                UserBillType type = charge.getUserBillType();
                title.setText(type.getName() + "-" + Utility.formatMoney(charge.getMoney()));
                // Memo parts are joined by "  |  ": the books name with 共享 or 个人, then the
                // account, then the bill name when the bill id has at least four characters, then
                // the quoted memo. Example: books Home, personal, account Cash and memo lunch give
                // Home(个人)  |  Cash  |  "lunch".
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(item.getBooksName())) {
                    sb.append(item.getBooksName());
                    sb.append("(");
                    sb.append(item.isShareBooks() ? "共享" : "个人");
                    sb.append(")");
                    sb.append("  |  ");
                }
                sb.append(charge.getFundAccount().getAccountName());
                if (charge.getBillId() != null && charge.getBillId().length() >= 4) {
                    sb.append("  |  ");
                    sb.append(item.getBillName());
                }
                if (!TextUtils.isEmpty(charge.getMemo())) {
                    sb.append("  |  ");
                    sb.append("\"");
                    sb.append(charge.getMemo());
                    sb.append("\"");
                }
                memo.setText(sb);
                break;
            case 1:
                title.setText(item.getFundAccount().getAccountName());
                // Always starts with the charge count, then adds 借贷, 周期记账 and 提醒 only for counts
                // above zero. Example: 5 charges and 1 loan give 5条流水  |  借贷.
                StringBuilder builder = new StringBuilder();
                builder.append(item.getChargeCount());
                builder.append("条流水");
                if (item.getLoanCount() > 0) {
                    builder.append("  |  ");
                    builder.append("借贷");
                }
                if (item.getPeriodCount() > 0) {
                    builder.append("  |  ");
                    builder.append("周期记账");
                }
                if (item.getRemindCount() > 0) {
                    builder.append("  |  ");
                    builder.append("提醒");
                }
                memo.setText(builder);
                break;
            case 2:
                bk = item.getBooksType();
                title.setText(bk.getName());
                builder = new StringBuilder();
                // Starts with the parent type's name from parentTypeNames, then the charge count,
                // then 周期记账 and 预算 for counts above zero.
                builder.append(parentTypeNames.get(item.getBooksType().getParentType()));
                builder.append("  |  ");
                builder.append(item.getChargeCount());
                builder.append("条流水");
                if (item.getPeriodCount() > 0) {
                    builder.append("  |  ");
                    builder.append("周期记账");
                }
                if (item.getBudgetCount() > 0) {
                    builder.append("  |  ");
                    builder.append("预算");
                }
                memo.setText(builder);
                break;
            default:
                break;
        }
    }

    private void showRestoredDialog() {
        // The flag is set before the dialog is built, so a later restore skips the dialog even if
        // this one is dismissed at once.
        if (!restoreTipShown) {
            restoreTipShown = true;
        } else {
            return;
        }
        Dialog dialog = new Dialog(getContext(), R.style.dialog2);
        dialog.setContentView(R.layout.view_after_data_restored);
        // The reward button opens SupportUsActivity using the adapter's context.
        dialog.findViewById(R.id.reward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.onEvent(getContext(), "recycle_after_reward", "回收站-打赏");
                getContext().startActivity(new Intent(getContext(), SupportUsActivity.class));
            }
        });
        dialog.show();
    }
}
