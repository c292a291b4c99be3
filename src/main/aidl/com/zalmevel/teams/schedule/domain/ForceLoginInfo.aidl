package com.zalmevel.teams.schedule.domain;

parcelable ForceLoginInfo;
