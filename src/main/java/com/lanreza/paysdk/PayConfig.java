/*
 * Holds the pay result callback, which is set through the nested Builder.
 */
package com.lanreza.paysdk;

/**
 * 支付SDK配置
 *
 */
public class PayConfig {

    public PayCallback callback;

    public PayCallback getCallback() {
        return callback;
    }

    /**
     * 支付配置对象构造器
     *
     */
    public static class Builder {
        public PayCallback callback;

        /**
         * 设置支付结果回调
         *
         * @param callback 支付结果回调对象
         * @return 构造器
         */
        public Builder setCallback(PayCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 创建配置对象
         *
         * @return 配置对象
         */
        public PayConfig build() {
            // Each build returns a new config holding whatever callback was set, null included;
            // later setCallback calls do not change configs already built.
            PayConfig config = new PayConfig();
            config.callback = this.callback;
            return config;
        }
    }
}
