// Stand-in for Baidu's location Address (device service): the stand-in resolves no address, so
// `address` stays null; the app asks the geocoder server instead.
package com.baidu.location;

public class Address {

    public String address;
}
