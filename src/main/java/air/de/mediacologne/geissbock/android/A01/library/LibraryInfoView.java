package air.de.mediacologne.geissbock.android.A01.library;

import air.de.mediacologne.geissbock.android.A01.R;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A view which shows sign-in and learn-more links.
 */
public class LibraryInfoView extends LinearLayout
{

	private TextView _signInTextView;
	private TextView _learnMoreTextView;

	private OnLinkClickListener _onLinkClickListener;

	/**
	 * {@inheritDoc}
	 */
	public LibraryInfoView(Context context)
	{
		super(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public LibraryInfoView(Context context, AttributeSet arguments)
	{
		super(context, arguments);
	}

	/**
	 * {@inheritDoc}
	 */
	public LibraryInfoView(Context context, AttributeSet arguments, int defaultStyle)
	{
		super(context, arguments, defaultStyle);
	}

	/**
	 * Designates the specified listener as the object that which will respond to link click events.
	 * @param listener An {@link OnLinkClickListener} instance.
	 */
	public void setOnLinkClickListener(OnLinkClickListener listener)
	{
		_onLinkClickListener = listener;
	}

	/**
	 * Performs the final initialization after inflation.
	 */
	@Override
	protected void onFinishInflate()
	{
		_signInTextView = (TextView) findViewById(R.id.library_info_view_text_sign_in);
		if (_signInTextView != null) {
			_signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
			String signInStringHtml = getResources().getString(R.string.library_info_sign_in);
			setTextViewHTML(_signInTextView, signInStringHtml);
		}

		_learnMoreTextView = (TextView) findViewById(R.id.library_info_view_text_learn_more);
		if (_learnMoreTextView != null) {
			_learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
			String learnMoreStringHtml = getResources().getString(R.string.library_info_learn_more);
			setTextViewHTML(_learnMoreTextView, learnMoreStringHtml);
		}
	}

	/**
	 * Sets the text of the specified {@link TextView} control to an HTML string.
	 * @param textView The text view control which is to receive the HTML text.
	 * @param htmlText The text, including HTML markup, to display in the text view control.
	 */
	protected void setTextViewHTML(TextView textView, String htmlText)
	{
		CharSequence sequence = Html.fromHtml(htmlText);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		for (final URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}
		textView.setText(strBuilder);
	}

	/**
	 * Registers a click handler for the specific link/span.
	 * @param strBuilder The {@link SpannableStringBuilder} object to which the new span is to be added.
	 * @param span The span to make clickable.
	 */
	protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
	{
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan()
		{

			@Override
			public void onClick(View widget)
			{
				if (_onLinkClickListener != null) {
					_onLinkClickListener.onClick(span.getURL());
				}
			}

			@Override
			public void updateDrawState(TextPaint textPaint)
			{
				super.updateDrawState(textPaint);
				textPaint.setUnderlineText(false);
			}
		};

		strBuilder.setSpan(clickable, start, end, flags);
		strBuilder.removeSpan(span);
	}

	/**
	 * A listener which can be used to respond to link clicks.
	 */
	public static interface OnLinkClickListener
	{

		/**
		 * Handle the link click.
		 * @param url The URL for the link clicked by the user.
		 */
		void onClick(String url);
	}
}
