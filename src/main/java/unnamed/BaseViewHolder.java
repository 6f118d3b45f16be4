/*
 * Abstract RecyclerView view holder base that only passes its view to the superclass.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder
{
    public BaseViewHolder(View view) {
        super(view);
    }
}
