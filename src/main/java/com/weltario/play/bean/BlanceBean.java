/*
 * The balance is a single int and stays 0 unless set.
 */
package com.weltario.play.bean;

/**
 * Reply of the balance request: the Ncoin balance.
 */
public class BlanceBean extends BaseBean {
    private int data;

    public int getData() {
        return data;
    }
}
