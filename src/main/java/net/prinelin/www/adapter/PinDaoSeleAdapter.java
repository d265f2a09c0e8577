/*
 * Shows channel names in a RecyclerView; the row at position 0 uses its own layout and cannot be
 * clicked. View creation is traced. A static join point describing onCreateViewHolder is built
 * once when the class loads, and each onCreateViewHolder call wraps its arguments in a join point
 * and hands it to ActivityTracer before buildViewHolder inflates the row. Clicks and long clicks
 * on the other rows go to one OnPinDaoSeleListener, which receives only the row view.
 */
package net.prinelin.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.aspect.ActivityTracer;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import net.prinelin.www.R;
import net.prinelin.www.bean.ArticleClasses;

public class PinDaoSeleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    public Context context;
    public List<ArticleClasses.DataBean> items;
    /**
     * Built once in the static block; every traced call refers to it.
     */
    public static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoints();
    }

    /**
     * viewType 1 comes only from position 0, as set in getItemViewType.
     */
    static final RecyclerView.ViewHolder buildViewHolder(PinDaoSeleAdapter adapter, ViewGroup parent, int viewType, JoinPoint thisJoinPoint) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(adapter.context).inflate(R.layout.item_pindao, parent, false);
            // This row gets no listeners and is disabled, so it never reports clicks.
            itemView.setEnabled(false);
            itemView.setClickable(false);
            return new MyViewHolders(itemView);
        }
        View itemView = LayoutInflater.from(adapter.context).inflate(R.layout.item_pindao_sele, parent, false);
        // The adapter itself listens on every other row. The listener can tell which row was
        // touched only from the view.
        itemView.setOnClickListener(adapter);
        itemView.setOnLongClickListener(adapter);
        return new MyViewHolder(itemView);
    }

    public static void initJoinPoints() {
        Factory factory = new Factory("PinDaoSeleAdapter.java", PinDaoSeleAdapter.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateViewHolder", "net.prinelin.www.adapter.PinDaoSeleAdapter", "android.view.ViewGroup:int", "parent:viewType", "", "androidx.recyclerview.widget.RecyclerView$ViewHolder"), 59);
    }

    public OnPinDaoSeleListener clickListener;
    public PinDaoSeleAdapter(Context context, List<ArticleClasses.DataBean> items) {
        super();
        this.context= context;
        this.items= items;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView= itemView.findViewById(R.id.text);
        }
    }
    public static class MyViewHolders extends RecyclerView.ViewHolder {
        public TextView textView;
        public MyViewHolders(View itemView) {
            super(itemView);
            textView= itemView.findViewById(R.id.text);
        }
    }
    public void setOnItemClickListener(OnPinDaoSeleListener clickListener) {
        this.clickListener= clickListener;
    }

    @Override
    public int getItemCount() {
        // items is the caller's list, held as given. Changes to it show up after the caller
        // notifies this adapter.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class, not the position, picks the branch. Both branches read name from the
        // same list index.
        if (holder instanceof MyViewHolders) {
            ((MyViewHolders) holder).textView.setText(items.get(position).name);
        } else {
            ((MyViewHolder) holder).textView.setText(items.get(position).name);
        }
    }

    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.clickView(v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is boxed with Conversions.intObject because join point arguments are objects.
        // Tracing runs before any view is inflated.
        JoinPoint thisJoinPoint = Factory.makeJP(joinPoint, this, this, parent, Conversions.intObject(viewType));
        ActivityTracer.aspectOf().beforeMethodExecution(thisJoinPoint);
        return buildViewHolder(this, parent, viewType, thisJoinPoint);
    }

    @Override
    public boolean onLongClick(View v) {
        if (clickListener != null) {
            clickListener.longClick(v);
        }
        // Returning false leaves the long press unconsumed, so Android can still deliver onClick
        // when the finger lifts.
        return false;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 1, the fixed unclickable row; every other position gets 2.
        if (position == 0)
            return 1;
        else
            return 2;
    }



    /**
     * Both callbacks get only the view; finding the channel is left to the listener.
     */
    public interface OnPinDaoSeleListener{
        void clickView(View view);
        void longClick(View v);
    }
}
