package com.pelsara.repair.bus

/**
 * 安检保存后，刷新用户查询和任务统计
 */
class MemberQueryBus
