/*
 * Gives fragments a one-time lazyLoad and an onVisibleChanged callback, driven by whether the view
 * exists and by the user-visible hint, whichever arrives first. onViewCreated handles a hint that
 * was already set when the view appears, and setUserVisibleHint handles later changes; isFirstLoad
 * keeps lazyLoad to one run, and isVisibleShown ensures a hide is reported only after a show.
 * onCreate notifies ActivityTracer before anything else, and both onCreate and onDestroy restore
 * the initial flags.
 */
package net.prinelin.www.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import app.aspect.ActivityTracer;

public abstract class BaseFragment extends Fragment {
    /**
     * 是否为首次加载，加载过一次后就不再去请求数据了
     */
    public boolean isFirstLoad;
    //fragment对用户是否可见
    public boolean isVisibleShown;

    public View rootView;// 标志位 标志已经初始化完成

    public boolean keepView;

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // 执行 onCreate 前通知切面
        JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, savedInstanceState);
        // The tracer runs before super.onCreate, using the join point built from staticPart in the
        // static block.
        ActivityTracer.aspectOf().beforeOnCreate(joinPoint);
        super.onCreate(savedInstanceState);
        resetState();
    }

    @Override
    @CallSuper
    public void onDestroy() {
        super.onDestroy();
        resetState();
    }

    public final void resetState() {
        isFirstLoad = true;
        isVisibleShown = false;
        rootView = null;
        keepView = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only the first created view is recorded. Until resetState clears rootView, later calls
        // skip the visibility check, and with keepView set they hand that first view to super.
        if (rootView == null) {
            rootView = view;
            //判断 Fragment 是否可见
            if (getUserVisibleHint()) {
                if (isFirstLoad) {
                    lazyLoad();
                    isFirstLoad = false;
                }
                onVisibleChanged(true);
                isVisibleShown = true;
            }
        }
        if (keepView && rootView != null) {
            view = rootView;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //视图未创建，不做处理
        if (rootView == null) {
            // A hint that arrives before the view exists is ignored here and picked up in
            // onViewCreated instead.
            return;
        }
        if (isFirstLoad && isVisibleToUser) {
            lazyLoad();
            isFirstLoad = false;
        }
        if (isVisibleToUser) {
            onVisibleChanged(true);
            isVisibleShown = true;
            return;
        }
        // A hide is reported only if a show was, so a fragment hidden before it was ever shown
        // gets no onVisibleChanged(false).
        if (isVisibleShown) {
            isVisibleShown = false;
            onVisibleChanged(false);
        }
    }

    /**
     * 该方法是懒加载方法，会在第一次显示的时候调用。重写该方法的时候不需要调用super
     */
    public void lazyLoad() {

    }

    /**
     * 可见性变化时调用
     */

    public void onVisibleChanged(boolean isVisible) {

    }

    static {
        // staticPart has no initializer of its own, so the value assigned here is not overwritten
        // when its declaration is reached.
        initJoinPoints();
    }
    public static JoinPoint.StaticPart staticPart;
    public static void initJoinPoints() {
        Factory factory = new Factory("BaseFragment.java", BaseFragment.class);
        // Describes the onCreate(Bundle) execution that onCreate passes to the tracer.
        staticPart =  factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreate", "net.prinelin.www.fragment.BaseFragment", "android.os.Bundle", "savedInstanceState", "", "void"), 57);
    }
}
