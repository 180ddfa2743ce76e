package com.pelsara.repair.bus

/**
 * 用户电话、地址修改后，刷新用户信息
 */
class EditAddressBus
