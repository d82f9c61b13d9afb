/*
 * Holder for a feedback item's single TextView, with constructors passing straight through to
 * ContentItemHolder's default and width/height forms.
 */
package app.share;

import android.widget.TextView;

public class FeedbackItemLayoutParams extends ContentItemHolder{
    public TextView textView;

    public FeedbackItemLayoutParams(){
        super();
    }

    public FeedbackItemLayoutParams(int width, int height){
        super(width, height);
    }
}
