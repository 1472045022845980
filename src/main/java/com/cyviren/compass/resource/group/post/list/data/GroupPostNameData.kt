/*
 * Group name and count entry whose postId is empty; equality is by reference.
 */
package com.cyviren.compass.resource.group.post.list.data

class GroupPostNameData(val groupName: String, val count: Int) : PostBase("")
