/*
 * Shows channels as one clickable text row per item and passes every tap to an optional
 * OnPinDaoTuijianeClickListener as just the row view. A static join point for onCreateViewHolder
 * is built when the class loads. Each call then makes a per-call join point from the parent and
 * boxed viewType, and buildViewHolder reports it to ActivityTracer before inflating.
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

/**
 * 推荐频道
 */
public class PinDaoTuijianeAdapter extends RecyclerView.Adapter<PinDaoTuijianeAdapter.MyViewHolder> implements View.OnClickListener {

    public Context context;
    public List<ArticleClasses.DataBean> items;
    public static JoinPoint.StaticPart joinPoint;

    static {
        initJoinPoints();
    }

    static final MyViewHolder buildViewHolder(PinDaoTuijianeAdapter adapter, ViewGroup parent, int viewType, JoinPoint thisJoinPoint) {
        // Tracing happens first, so it is recorded even if inflation then fails.
        ActivityTracer.aspectOf().beforeMethodExecution(thisJoinPoint);

        View itemView = LayoutInflater.from(adapter.context).inflate(R.layout.item_pindao_tuijian, parent, false);
        // viewType is ignored; every row shares one layout and uses this adapter as its click
        // listener.
        itemView.setOnClickListener(adapter);
        return new MyViewHolder(itemView);
    }

    public static void initJoinPoints() {
        Factory factory = new Factory("PinDaoTuijianeAdapter.java", PinDaoTuijianeAdapter.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateViewHolder", "net.prinelin.www.adapter.PinDaoTuijianeAdapter", "android.view.ViewGroup:int", "parent:viewType", "", "net.prinelin.www.adapter.PinDaoTuijianeAdapter$MyViewHolder"), 51);
    }

    public OnPinDaoTuijianeClickListener clickListener;
    public PinDaoTuijianeAdapter(Context context, List<ArticleClasses.DataBean> items) {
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

    public void setOnItemClickListener(OnPinDaoTuijianeClickListener clickListener) {
        this.clickListener= clickListener;
    }

    @Override
    public int getItemCount() {
        // The list passed in is used directly; if it changes, the caller must notify the adapter.
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binds only the channel name at this position.
        holder.textView.setText(items.get(position).name);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(this, parent, viewType, Factory.makeJP(joinPoint, this, this, parent, Conversions.intObject(viewType)));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if(clickListener != null){
            clickListener.click(v);
        }
    }

    public interface OnPinDaoTuijianeClickListener{
        void click(View view);
    }
}
