/*
 * Binds plain and HTML chat text messages into a bubble row. On bind, the delegate hands the
 * shared items list to the holder, then binds the message and updates the dividers. A data-only
 * rebind calls the holder's bind again. The holder picks the bubble style, turns web and phone
 * links into its own clickable spans, optionally highlights a one-time search keyword, and shows
 * like/dislike buttons for one specific prompt text. A tapped phone link opens a confirm dialog
 * that starts the dialer.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.blizchat.R;
import com.bumptech.glide.RequestManager;

public class TextMessageDelegate extends AbstractItemBinder  {
	/**
	 * Passed unchanged to every holder this delegate creates.
	 */
	protected RequestManager requestManager;
	public FavoriteActionListener actionListener;

	@Override
	public void bindHolder(BaseViewHolder holder, Object data, final int position) {
		bindMessage((TextMessageHolder) holder, (ChatMessage) data, position);
	}

	@Override
	public void bindData(BaseViewHolder holder, Object data, int position) {
		final ChatMessage message = (ChatMessage)data;
		this.rebindMessage((TextMessageHolder) holder, message, position);
	}

	@Override
	public  BaseViewHolder createHolder(){
		return newHolder();
	}

	public TextMessageDelegate(RequestManager requestManager,FavoriteActionListener actionListener) {
		super();
		this.requestManager = requestManager;
		this.actionListener = actionListener;
	}

	public void bindMessage(final TextMessageHolder holder, final ChatMessage message,
			final int position) {
		// The holder gets the whole list before bind, because the superclass bind and
		// updateDividers may look at neighbouring messages.
		holder.setMessages(this.items);
		holder.bind(message, position);
		holder.updateDividers(message);
	}

	public TextMessageHolder newHolder() {
		// The layout is inflated with a null parent, so RecyclerView layout params are set
		// explicitly, giving full width and wrapped height.
		View itemView = LayoutInflater.from(context).inflate(getLayoutId(),
				null, false);
		itemView.setLayoutParams(new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		TextMessageHolder holder = new TextMessageHolder(itemView,requestManager,actionListener);
		return holder;
	}

	public void rebindMessage(final TextMessageHolder holder, final ChatMessage message,
			final int position) {
		// A refresh runs the full bind again, so all spans, listeners and button visibility are
		// rebuilt from the message.
		holder.refresh(message, position);
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_msg_holder_text;
	}

	public class TextMessageHolder extends MessageViewHolder2 {
		/**
		 * Both views are looked up once in the constructor and reused, because holders are
		 * recycled across messages.
		 */
		private View likeView;
		private View dislikeView;

		public TextMessageHolder(View itemView, RequestManager requestManager, FavoriteActionListener actionListener) {
			super(itemView, requestManager, actionListener);
			this.likeView = itemView.findViewById(R.id.like);
			this.dislikeView = itemView.findViewById(R.id.dislike);
		}

		public void refresh(final ChatMessage message, final int position) {
			bind(message, position);
		}

		@Override
		public void bind(final ChatMessage message, final int position) {
			super.bind(message, position);
			// Unfinished messages get the green bubble and the darker text colour; all others get
			// the white left bubble.
			messageView
					.setBackgroundResource(message.isUnfinished() ? R.drawable.chat_bubble_green
							: R.drawable.chat_bubble_white_left);
			final TextView tv = (TextView) findView(R.id.msg_content);
			tv.setTextColor(message.isUnfinished() ? itemView.getContext().getResources().getColor(R.color.common_191919):itemView.getContext().getResources().getColor(R.color.common_textcolor_333333));

			// Both buttons are hidden first so that a recycled holder never keeps them from an
			// earlier message; type 0 and empty-text messages leave them hidden.
			likeView.setVisibility(View.GONE);
			dislikeView.setVisibility(View.GONE);
			if (message.getType() == 0) {
				// Type 0 shows a fixed string with four leading spaces instead of the message
				// text.
				tv.setText("    " + itemView.getResources().getString(R.string.chat_old_version_unknown));
			} else {
				if (!TextUtils.isEmpty(message.getText())) {
					String content = message.getText();

					// 解析消息中的超级链接
					boolean isHTMLTag = content
							.matches(".*(<[^>]+>).*");
					// HTML content keeps only the links that Html.fromHtml produced (the mask is
					// 0). Plain text is auto-linked for web URLs and phone numbers.
					tv.setAutoLinkMask(isHTMLTag ? 0 : Linkify.WEB_URLS
							| Linkify.PHONE_NUMBERS);
					tv.setLinkTextColor(tv.getResources().getColor(R.color.color_2782D6));
					tv.setText(isHTMLTag?Html.fromHtml(content):content);
					tv.setMovementMethod(LinkMovementMethod.getInstance());
					// The keyword extra is removed after the highlight is applied, so the
					// highlight appears on the first bind only and later rebinds show plain text.
					final String keyword = message.getExtraValue("key_word");
					if (!TextUtils.isEmpty(keyword)) {
						HighlightHelper.highlight(tv, keyword, tv.getResources().getColor(R.color.color_47abff));
						message.removeExtra("key_word");
					}

					// Each URLSpan is taken out and, if kept, replaced over the same start and end
					// by a ClickableSpan that routes taps here plus a TopicClickSpan built from
					// the URL.
					if (tv.getText() instanceof Spannable) {
						for (URLSpan span : ((Spannable) tv.getText())
								.getSpans(0, tv.getText().length() - 1, URLSpan.class)) {
							final String url = span.getURL();
							final int start = ((Spannable) tv.getText())
									.getSpanStart(span);
							final int end = ((Spannable) tv.getText())
									.getSpanEnd(span);
							TopicClickSpan customspan2 = new TopicClickSpan(
									url);
							final Spannable spannable = (Spannable) tv.getText();
							spannable.removeSpan(span);
							// A "tel:" link shorter than 10 characters loses its span and stays
							// plain text. For example, "tel:12345" (9 characters) is dropped,
							// while "tel:123456" is kept.
							if (!url.contains("tel:") || url.length()>=10) {
								spannable.setSpan(new ClickableSpan() {
									@Override
									public void onClick(View widget) {
										if(url.contains("tel:")){
											// The number passed to the dialog is the visible text
											// under the span, not the URL.
											showCallDialog(tv.getContext(), spannable.subSequence(start,end).toString());
										}
										else if (!LinkClickMovementMethod
												.handleUrlClick(tv, url, message)) {
											LinkOpener.openUrl(tv.getContext(), url);
										}
									}
								}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								spannable.setSpan(customspan2,
										start, end,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
					// The long-click listener is attached only in the non-empty text branch, so
					// type 0 and empty messages keep whatever listener the holder already had.
					tv.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return TextMessageHolder.this
									.onMessageLongClick(v, message);
						}

					});

					// The buttons appear only when all three hold: the shown text equals the like
					// prompt string, the sender id passes isSupportedType, and the sender is not
					// the current account.
					if(TextUtils.equals(tv.getText(),tv.getResources().getString(R.string.chat_do_you_like))
							&& MessageTypeUtils.isSupportedType(message.getSenderId()) && message.getSenderId() != AccountManager.getInstance().getUid()) {
						likeView.setVisibility(View.VISIBLE);
						dislikeView.setVisibility(View.VISIBLE);
						likeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Like forwards the message through onItemForwarded and dislike
								// through onItemDeleted; both do nothing when listener is null.
								if(null!=listener)
									listener.onItemForwarded(message);
							}
						});
						dislikeView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(null!=listener)
									listener.onItemDeleted(message);
							}
						});
					}else {
						likeView.setVisibility(View.GONE);
						dislikeView.setVisibility(View.GONE);
					}
				}
			}

		}

		private void showCallDialog(final Context context,final String phone){
			final DefaultDialog dialog = new DefaultDialog(context);
			dialog.setTitleVisible(false);
			dialog.setContent(context.getResources().getString(R.string.chat_phone, phone));
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call by itself.
					Uri uri = Uri.parse("tel:" + phone);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(intent);
				}
			});
			dialog.setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
}
