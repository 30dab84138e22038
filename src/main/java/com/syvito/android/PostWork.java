package com.syvito.android;

/**
 * One posting target of the share screen. Targets are tried in postOrder, and a target posts
 * only the items it canPost. toString is the label shown while it posts.
 */
public interface PostWork
{
	public int postOrder();

	public boolean canPost(PostItem item);

	public void post(PostItem item);
}
