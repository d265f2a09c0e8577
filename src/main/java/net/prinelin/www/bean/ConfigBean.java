/*
 * Models the start-up configuration. data wraps four web page addresses, read through plain
 * getters, and each one stays null until it is set.
 */
package net.prinelin.www.bean;

/**
 * 启动配置：各模块网页的地址
 */
public class ConfigBean {

    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public String petitionUrl;
        public String servicesUrl;
        public String discoveryUrl;
        public String myPetitionUrl;

        public String getPetitionUrl() {
            return petitionUrl;
        }

        public String getServicesUrl() {
            return servicesUrl;
        }

        public String getDiscoveryUrl() {
            return discoveryUrl;
        }

        public String getMyPetitionUrl() {
            return myPetitionUrl;
        }
    }
}
