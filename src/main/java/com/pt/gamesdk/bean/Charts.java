package com.pt.gamesdk.bean;

public class Charts {
}
