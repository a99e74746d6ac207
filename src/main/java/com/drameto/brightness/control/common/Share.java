/*
 * Plain static fields with no locking; they start again at false, 0 or null in each new process.
 * SplashHomeActivity sets is_button_click, ntv_img and ntv_inglink, and the widget sets is_widget.
 */
package com.drameto.brightness.control.common;

/**
 * State shared by the screens, the services and the receivers of one process.
 */
public class Share {
    public static boolean is_alarmstop, is_alarmstop_receiver, is_widgetcerun, is_servicerun;
    public static boolean is_notification, is_Notification, is_notification_service;
    public static boolean is_button_on_off, is_widget_receiver, cancle, is_button_click;
    public static boolean is_switch_service, is_widget;
    public static int screenHeight, screenWidth, COLOR;
    public static String ntv_img, ntv_inglink;
}
