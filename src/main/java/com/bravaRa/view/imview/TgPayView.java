package com.bravaRa.view.imview;

/**
 * 支付界面：PayPresenter 服务的界面。支付结果直接回给游戏的 TgPlatFormListener，界面无需实现方法。
 */
public interface TgPayView {
}
