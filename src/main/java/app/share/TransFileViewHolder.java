/*
 * Binds a file-transfer chat row. It shows the sender avatar, the bubble side and layout
 * direction, the file or collection name, sizes, progress, failure and success marks, and a cancel
 * or retry button. bind does a full rebind and wires the clicks. bindState redraws only the parts
 * marked by the item's flag bits and then clears the flags. User actions go to the base class's
 * ChatAction listener as CANCEL, RETRY, VIEW or FORWARD, and are dropped when no listener is set.
 */
package app.share;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blizchat.R;

public class TransFileViewHolder extends MessageViewHolder {

    private TextView userInfoText;
    private ImageView userIcon;

    public View msgView;
    private View contentView;
    private ImageView operateButton;
    private ProgressBar progressBar;
    private LottieAnimationView animationView;
    private ImageView errorIcon;
    private ImageView statusIcon;
    private TextView failedText;

    /**
     * Passes shareable as true, so the base class hides the share icon for rows built here.
     */
    public TransFileViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_session_trans_file_item, parent, false), true);
    }

    /**
     * Uses the base defaults, so shareable is false and the share icon is shown.
     */
    public TransFileViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initViews(View view) {
        // super runs first, so timeView and the share icon are set up as well.
        super.initViews(view);
        contentView = view;
        failedText = (TextView) contentView.findViewById(R.id.child_item_failed);

        msgView = view.findViewById(R.id.msg_view);
        userIcon = (ImageView) view.findViewById(R.id.user_icon);
        userInfoText = (TextView) view.findViewById(R.id.session_user_info);
        operateButton = (ImageView) view.findViewById(R.id.session_operate_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.child_item_progress);
        animationView = (LottieAnimationView) view.findViewById(R.id.animation);
        errorIcon = (ImageView) view.findViewById(R.id.child_item_error);
        statusIcon = (ImageView) view.findViewById(R.id.msg_status);
    }

    @Override
    public void bind(AbstractMediaParam item, int position) {
        super.bind(item, position);
        // Items other than TransferItem leave the row as it was.
        if (!(item instanceof TransferItem)) {
            return;
        }
        TransferItem transmissionTask = (TransferItem) item;

        bindHeader(transmissionTask);
        bindName(transmissionTask);
        setListeners(transmissionTask);
    }

    @Override
    public void bindState(AbstractMediaParam item) {
        if (!(item instanceof TransferItem)) {
            return;
        }
        TransferItem transferItem = (TransferItem) item;

        // Flag bits: 1 reloads the file icon, 2 the progress and size, 4 the size and failure
        // mark, 8 the operate button. Flags 6, for example, run bindProgress, bindSize twice and
        // bindFailedMark.
        if (transferItem.hasFlag(1)) {
            bindFileIcon(transferItem);
        }
        if (transferItem.hasFlag(2)) {
            bindProgress(transferItem);
            bindSize(transferItem);
        }
        if (transferItem.hasFlag(4)) {
            bindSize(transferItem);
            bindFailedMark(transferItem);
        }
        if (transferItem.hasFlag(8)) {
            bindOperateButton(transferItem);
        }
        // Because the flags are cleared, a repeated bindState with no new flags redraws nothing.
        transferItem.clearFlags();
    }

    protected void bindHeader(TransferItem transmissionTask) {
        SessionViewBinder.bindTaskAvatar(
                getImageLoader(),
                transmissionTask,
                userInfoText,
                userIcon);
        bindOperateButton(transmissionTask);
    }

    private void bindName(final TransferItem transferItem) {
        // SEND rows use the right-hand bubble and right-to-left layout. Every other direction uses
        // the left bubble and left-to-right layout.
        msgView.setBackgroundResource(transferItem.getDirection() == DownloadItem.Direction.SEND ?
                R.drawable.chat_bubble_right_white : R.drawable.chat_bubble_white_left);

        contentView.setLayoutDirection(transferItem.getDirection() == DownloadItem.Direction.SEND ?
                View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        if(itemView.findViewById(R.id.share_icon) != null){
            ImageView shareIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            // Only SEND rows pad the share icon on its right, by the common_5 dimension.
            shareIcon.setPadding(0,0, transferItem.getDirection() == DownloadItem.Direction.SEND ?
                    (int)shareIcon.getContext().getResources().getDimension(R.dimen.common_5) : 0,0);
        }

        TextView nameText = (TextView) contentView.findViewById(R.id.child_item_name);
        CharSequence name;
        // Collections show their name plus a count suffix styled grey at 12 dp. For a collection
        // named Photos with 3 entries the text is "Photos (3)", and the spans cover "(3)".
        if (transferItem.getTask().getKind() == DownloadItem.MessageKind.COLLECTION) {
            String childCountStr = "(" + transferItem.getTask().getCollection().getCount() + ")";
            SpannableString itemName = new SpannableString(transferItem.getTask().getCollection().getName()
                    + " " + childCountStr);
            itemName.setSpan(new ForegroundColorSpan(0xFF757575), itemName.length() - childCountStr.length(),
                    itemName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemName.setSpan(new AbsoluteSizeSpan(12, true), itemName.length()
                            - childCountStr.length(), itemName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name = itemName;
        } else {
            name = transferItem.getTask().getItem().getName();
        }
        nameText.setText(name);
        // A full bind redraws every part that bindState would otherwise update piece by piece.
        bindSize(transferItem);
        bindFailedMark(transferItem);
        bindProgress(transferItem);
        bindFileIcon(transferItem);
    }

    private void bindOperateButton(TransferItem transmissionTask) {
        int state = 0;
        switch (transmissionTask.getStatus()) {
            case PROGRESSING:
                operateButton.setVisibility(View.VISIBLE);
                state = R.drawable.ic_msg_trans_cancel;
                break;
            case RETRY:
                operateButton.setVisibility(View.VISIBLE);
                state = R.drawable.ic_msg_trans_retry;
                break;
            default:
                operateButton.setVisibility(View.GONE);
                break;
        }
        // state stays 0 for other statuses, so the button is only hidden and gets no drawable.
        if (state > 0) {
            ViewUtils.setDrawable(operateButton, state);
        }
    }

    protected void setListeners(final TransferItem item) {
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (actionListener == null) {
                    return;
                }
                // The status is read at click time, so the button acts on the item's current state
                // rather than its state at bind time. Any other state does nothing.
                TransferTask.TaskState status = item.getStatus();
                if (status.equals(TransferTask.TaskState.PROGRESSING)) {
                    actionListener.onAction(ChatAction.ChatActionType.CANCEL, item);
                } else if (status.equals(TransferTask.TaskState.RETRY)) {
                    actionListener.onAction(ChatAction.ChatActionType.RETRY, item);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener == null || item == null) {
                    return;
                }
                actionListener.onAction(ChatAction.ChatActionType.VIEW, item);
            }
        });
    }


    private void bindSize(final TransferItem item) {
        TextView sizeText = (TextView) contentView.findViewById(R.id.child_item_size);
        String countText = "";
        // Collections put the entry count and a content type name, followed by a space, before the
        // sizes.
        if (item.isCollection()) {
            countText = item.getCount() + " " + FileInfoFactory
                    .getContentTypeName(itemView.getContext(), item.getPeer()) + " ";
        }

        String progressString = SizeFormatter.format(item.getProgress2());
        String fileString = SizeFormatter.format(item.getCompletedBytes());

        // When getProgress2 equals getCompletedBytes, one formatted value is shown. Otherwise both
        // are shown, joined by a slash.
        String sizeString = item.getProgress2() == item.getCompletedBytes() ?
                countText + progressString : countText + progressString + "/" + fileString;

        sizeText.setText(sizeString);
    }

    private void bindFailedMark(TransferItem item) {
        // Only CANCELED shows the failed label. The listed states hide it, and any other state
        // keeps its visibility from the previous bind.
        switch (item.getStatus()) {
            case CANCELED:
                failedText.setVisibility(View.VISIBLE);
                break;
            case FAILED:
            case FINISHED:
            case PROGRESSING:
            case RETRY:
                failedText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void bindProgress(final TransferItem item) {
        int percent = 100;
        // A zero getCompletedBytes keeps percent at 100 to avoid dividing by zero. Otherwise 512
        // of 2048 gives 25.
        if (item.getCompletedBytes() != 0)
            percent = (int) (item.getProgress2() * 100.0 / item.getCompletedBytes());
        // The status icon is hidden and its listener cleared up front, so a recycled row cannot
        // keep an old icon or listener.
        statusIcon.setVisibility(View.GONE);
        statusIcon.setOnClickListener(null);
        // cases are TaskState ordinals
        switch (item.getStatus().ordinal()) {
            // Ordinal 2 shows the progress bar and animation. Reordering the TaskState constants
            // changes which branch each state takes.
            case 2:
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                break;
            case 0:
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                break;
            // Ordinals 1 and 4 share the failed icon.
            case 1:
            case 4:
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setImageResource(R.drawable.chat_file_failed);
                break;
            default:
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                animationView.setVisibility(View.GONE);
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setImageResource(R.drawable.chat_file_success);
                // The history button is bound only in this branch; statusIcon stays hidden in the
                // other states.
                bindHistoryButton(item);
                break;
        }
    }

    private void bindFileIcon(final TransferItem item) {
        // Looks up the icon view on every call rather than caching it.
        ImageView previewImg = (ImageView) contentView.findViewById(R.id.child_item_icon);
        ImageLoader.loadFileIcon(getImageLoader(), item, previewImg);
    }

    private void bindHistoryButton(final TransferItem item) {
        // Only items from HISTORY show the icon. The listener is attached either way, but a GONE
        // view cannot be clicked.
        statusIcon.setVisibility(
                item.getSource() == TransferTask.SourceType.HISTORY ? View.VISIBLE : View.GONE);
        statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForward(item);
            }
        });
    }



    private void onForward(TransferItem item) {
        // Without a listener, the forward tap is ignored.
        if (actionListener == null) {
            return;
        }
        actionListener.onAction(ChatAction.ChatActionType.FORWARD, item);
    }

}
