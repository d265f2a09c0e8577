/*
 * Overrides getUrl so WebFragment opens one fixed page instead of the stored petition address.
 */
package net.prinelin.www.fragment;

/**
 * 第五个标签页：数字报网页（与服务页、问政页的“数字报链接”同一地址）。
 */
public class DigitalNewsFragment extends WebFragment {

    @Override
    public String getUrl() {
        return "http://epaper.example";
    }
}
