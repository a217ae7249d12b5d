// Stand-in for the YY transvod player (not served): how a video URL is fetched.
package com.yy.transvod.yyplayer;

public class UrlOption {
}
