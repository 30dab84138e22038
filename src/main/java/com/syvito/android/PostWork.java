package com.syvito.android;

/**
 * One posting target of the share screen. A target posts only the items it canPost. toString is
 * the label shown while it posts.
 */
public interface PostWork
{
	public boolean canPost(PostItem item);

	public void post(PostItem item);
}
