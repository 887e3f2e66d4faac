/*
 * Reads a stored crash trace and its source from the owner by key and, when the trace is
 * non-empty, passes both on and then calls the owner's d().
 */
package com.baidu.mobads.h;

import android.text.TextUtils;

class p
  implements Runnable
{
  final o owner;

  p(o owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    try
    {
      String crash_trace = owner.a("key_crash_trace");
      if (!TextUtils.isEmpty(crash_trace))
      {
        com.baidu.mobads.c.a.a().a(owner.a("key_crash_source"), crash_trace);
        owner.d();
      }
      return;
    }
    catch (Exception e)
    {
      com.baidu.mobads.j.l.a().f().e(e);
    }
  }
}
