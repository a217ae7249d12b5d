// Replacement for the brickfw list framework (yang.brickfw, not served), written from its callers: a RecyclerView of typed rows that reports row clicks to annotated handler methods.
package yang.brickfw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrickRecyclerView extends RecyclerView {

    private final List<BrickInfo> bricks = new ArrayList<>();
    private Object eventHandler;

    public BrickRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 1));
        setAdapter(new BrickAdapter());
    }

    /** The orientation of the default grid layout. */
    public void setOrientation(int orientation) {
        if (getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) getLayoutManager()).setOrientation(orientation);
        }
    }

    /** The object whose @OnBrickItemClick methods hear of row clicks. */
    public void setEventHandler(Object handler) {
        eventHandler = handler;
    }

    public void setDefaultAnimator(boolean enable) {
        setItemAnimator(enable ? new DefaultItemAnimator() : null);
    }

    public void setBrickList(List<BrickInfo> list) {
        bricks.clear();
        bricks.addAll(list);
        getAdapter().notifyDataSetChanged();
    }

    /** Shows one row of the given type for each item. */
    public void setSingleTypeData(String type, List<?> list) {
        bricks.clear();
        if (list != null) {
            for (Object extra : list) {
                bricks.add(new BrickInfo(type, extra));
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    public List<BrickInfo> getCompletedBrickInfoList() {
        return bricks;
    }

    public BrickInfo getBrickInfo(int position) {
        return position >= 0 && position < bricks.size() ? bricks.get(position) : null;
    }

    /** Binds the rows from position again. */
    public void updateItem(int position, int itemCount) {
        getAdapter().notifyItemRangeChanged(position, itemCount);
    }

    private void onBrickClick(BrickInfo info, View view) {
        if (eventHandler == null) {
            return;
        }
        // This stub looks up only @OnBrickItemClick methods and never calls @OnBrickEvent ones,
        // unlike the library, whose rows can send events to those methods.
        for (Class<?> c = eventHandler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                OnBrickItemClick click = method.getAnnotation(OnBrickItemClick.class);
                if (click != null && Arrays.asList(click.value()).contains(info.getType())) {
                    try {
                        method.setAccessible(true);
                        method.invoke(eventHandler, info, view);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("brick click handler " + method, e);
                    }
                }
            }
        }
    }

    /** Each row shows its data as text. */
    private class BrickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row gets a plain TextView here, whatever its type; the brickfw library builds
            // each row from the view registered for that type.
            TextView view = new TextView(parent.getContext());
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            final BrickInfo info = bricks.get(position);
            ((TextView) holder.itemView).setText(String.valueOf(info.getExtra()));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBrickClick(info, v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return bricks.size();
        }
    }
}
