package com.ralroza.speedtest.ads;
