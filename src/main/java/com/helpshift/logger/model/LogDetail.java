package com.helpshift.logger.model;

public class LogDetail {
}
