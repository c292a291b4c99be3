package com.zalmevel.teams.schedule.json;

parcelable BatchRetData;
