/*
 * Plain mutable holder for one record's string fields and an int type defaulting to zero.
 */
package com.renvonor.hot_live_show.entity;

public class MainEntity {
    public String time;
    public String publisher;
    public String title;
    public String videoUrl;
    public String pictureUrl;
    public  int  type =0 ;
}
