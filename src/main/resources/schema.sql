create table if not exists sys_dict_value (
	dict_type varchar(64) not null,
	dict_value varchar(64) not null,
	dict_name varchar(128),
	batchno varchar(64),
	primary key (dict_type, dict_value)
);
