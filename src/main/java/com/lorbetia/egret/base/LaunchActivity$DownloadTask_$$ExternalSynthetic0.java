package com.lorbetia.egret.base;

public class LaunchActivity$DownloadTask_$$ExternalSynthetic0 {}
