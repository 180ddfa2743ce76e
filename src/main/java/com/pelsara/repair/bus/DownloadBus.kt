package com.pelsara.repair.bus

/**
 * 计划下载完成，刷新已下载列表
 */
class DownloadBus
