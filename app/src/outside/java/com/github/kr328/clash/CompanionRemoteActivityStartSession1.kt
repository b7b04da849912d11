package com.github.kr328.clash
