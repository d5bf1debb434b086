// Stand-in for the Qiniu upload SDK's upload options: the app sets none.
package com.qiniu.io;

public class PutExtra {
}
